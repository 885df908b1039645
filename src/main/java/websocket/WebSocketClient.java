package websocket;

import android.service.proxy.SocketFiveModel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * A WebSocket client. Each connect runs a SocketWorker on its own thread, which does the
 * handshake and reads the server's frames; outgoing frames go to the session given to connect,
 * which writes them to the socket. Events go to every added SocketListener.
 * A push message is a text frame holding {"category": n, "message": "..."}: sendMessage writes
 * one, and each one received reaches onMessage2 as well as onTextMessage.
 */
public class WebSocketClient implements ConnectionListener {

    private static final Logger LOG = Logger.getLogger(WebSocketClient.class.getName());

    private final List<SocketListener> listeners = new CopyOnWriteArrayList<SocketListener>();

    private volatile SocketWorker worker;

    public void addListener(SocketListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SocketListener listener) {
        listeners.remove(listener);
    }

    /**
     * Closes the current connection, if any, and opens one to uri. SocketWorker sends no extra
     * headers, so headers is not used (callers pass null).
     */
    public synchronized void connect(ProxySettings session, URI uri, Map<String, String> headers, SocketFiveModel proxy) {
        disconnect();
        worker = new SocketWorker(this, session, uri, proxy);
        new Thread(worker, "WebSocketThread").start();
    }

    /**
     * Sends a close frame; the closed connection reports nothing more.
     */
    public synchronized void disconnect() {
        if (worker != null) {
            worker.close("disconnect");
            worker = null;
        }
    }

    public void sendText(String text) {
        SocketWorker current = worker;
        if (current != null) {
            current.send(text);
        } else {
            LOG.warning("not connected, text dropped");
        }
    }

    public void sendMessage(int category, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("category", category);
        json.addProperty("message", message);
        sendText(json.toString());
    }

    public void sendPing() {
        SocketWorker current = worker;
        if (current != null) {
            current.sendPing(new byte[0]);
        }
    }

    @Override
    public void onAddressChanged(InetAddress address) {
        for (SocketListener listener : listeners) {
            listener.onAddressChanged(address);
        }
    }

    @Override
    public void onTextMessage(String text) {
        for (SocketListener listener : listeners) {
            listener.onTextMessage(text);
        }
        Integer category = null;
        String content = null;
        try {
            JsonElement element = JsonParser.parseString(text);
            if (element.isJsonObject() && element.getAsJsonObject().has("category")) {
                JsonObject push = element.getAsJsonObject();
                JsonElement message = push.get("message");
                content = message == null || message.isJsonNull() ? ""
                        : message.isJsonPrimitive() ? message.getAsString() : message.toString();
                category = push.get("category").getAsInt();
            }
        } catch (RuntimeException e) {
            // not a push message
        }
        if (category != null) {
            for (SocketListener listener : listeners) {
                listener.onMessage2(category, content);
            }
        }
    }

    @Override
    public void onPing(byte[] data) {
        SocketWorker current = worker;
        if (current != null) {
            current.sendPong(data);
        }
    }

    @Override
    public void onPong() {
        for (SocketListener listener : listeners) {
            listener.onPong();
        }
    }

    @Override
    public void onClosed(int code, String reason) {
        for (SocketListener listener : listeners) {
            listener.onClosed(code, reason);
        }
    }

    @Override
    public void onFailure(Exception e) {
        for (SocketListener listener : listeners) {
            listener.onError(0, e.toString());
        }
    }
}
