/*
 * Keeps one websocket connection for the whiteboard alive and reconnects it, using a handler owned
 * by the caller as its timer and event queue. Socket callbacks become numbered messages on that
 * handler, which WhiteBoardHandler routes back into sendPing, onKeepAliveTimeout,
 * onSocketDisconnected, reconnect and startConnection, or into its own text handling. The three
 * atomic flags track whether the link is up, whether a connect is in flight, and whether the
 * caller asked to stay disconnected; the last one decides between stopping and scheduling a retry.
 */
package com.valvirex.android.sharing;

import android.log.L;
import android.os.Message;
import android.utils.PrefsUtils;
import android.utils.ThreadedHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

import websocket.ProxySettings;
import websocket.SocketListener;

public class WebSocketClient implements SocketListener, ProxySettings {

    private static final String TAG = "d";
    
    private static final int MAX_RETRY_COUNT = 4;

    private static final int PING_INTERVAL_MS = 30 * 1000;

    /**
     * A pong counts only if it arrives within this window after the last ping; the timeout check
     * is scheduled at the same delay.
     */
    private static final int PONG_TIMEOUT_MS = 25 * 1000;

    private websocket.WebSocketClient webSocket;
    
    private ThreadedHandler handler;
    
    private URI uri;
    
    private AtomicBoolean active = new AtomicBoolean(false);
    
    private AtomicBoolean connecting = new AtomicBoolean(false);
    
    /**
     * True at start and after disconnect(), false once connect() is called; while true, drops are
     * not retried and reconnect() does nothing.
     */
    private AtomicBoolean disconnected = new AtomicBoolean(true);

    /**
     * Starts true and is cleared only by a timely pong.
     */
    private boolean pongPending = true;

    private boolean running = true;

    private boolean reconnectPending = false;

    private int retryCount = 0;

    private long lastPingTime = 0;

    private int closeCode = -1;

    private String closeReason = "";

    private Socket socket = null;

    public WebSocketClient(ThreadedHandler handler) {
        this.handler = handler;
        this.webSocket = new websocket.WebSocketClient();
        this.webSocket.addListener(this);
    }
    
    public void release() {
        if (webSocket != null) {
            webSocket.disconnect();
            webSocket.removeListener(this);
        }
    }
    
    public boolean isActive() {
        return active.get();
    }
    
    public void reconnect() {
        // Reuses the last uri, and only while the caller has not asked to disconnect; the retry
        // timer lands here.
        if (uri != null && !disconnected.get()) {
            connect(uri);
        }
    }
    
    public void disconnect() {
        //关闭连接,停止重连
        disconnected.set(true);
        // Cancels any pending retry (message 4) so a scheduled reconnect cannot reopen the link
        // after this call.
        handler.removeMessages(4);
        active.set(false);
        connecting.set(false);
        if (webSocket != null) {
            this.webSocket.disconnect();
        }
    }

    public boolean isDisconnected() {
    	return disconnected.get();
    }

    /**
     * Called once the link is up: resets the retry backoff, marks the client active and schedules
     * the first ping 10 seconds later through message 1.
     */
    public void startConnection() {
        retryCount = 0;
        handler.removeMessages(4);
        active.set(true);
        connecting.set(false);
        running = true;
        reconnectPending = false;
        Message keepAliveNotify = Message.obtain();
        keepAliveNotify.what = 1;
        handler.removeMessages(1);
        handler.sendMessageDelayed(keepAliveNotify, 10 * 1000);
    }

    public boolean connect(URI uri) {
        // A request starts a connection only when the uri differs from the stored one or nothing
        // is active or connecting; for example, calling again with the same uri while active
        // returns false.
        boolean hasNewUri = uri != null && !uri.equals(this.uri);
        boolean noConnection = !isActive() && !connecting.get();

        // Cleared even for an ignored request, which re-enables retries after an earlier
        // disconnect.
        disconnected.set(false);

        if (uri != null && !uri.equals(this.uri)) {
            this.uri = uri;
        }

        if (uri != null && (noConnection || hasNewUri)) {
            connecting.set(true);
            webSocket.connect(this, uri, null, PrefsUtils.getInstance().loadSocketModel());
            L.i(TAG, "trying to connect to websocket." + uri);
            return true;
        } else {
            L.i(TAG, "ignore this connect request , isWSActive:" + active.get() +
                    ", isConnecting:" + connecting.get() + ", uri : " + uri);
            return false;
        }
    }

    public void sendPing() {
        // Each ping arms a pong check 25 seconds out (message 2) and the next ping 30 seconds out
        // (message 1), replacing earlier ones so only one of each is pending.
        if (active.get()) {
            lastPingTime = System.currentTimeMillis();
            pongPending = true;
            webSocket.sendPing();
            handler.removeMessages(2);
            Message notify = Message.obtain();
            notify.what = 2;
            handler.sendMessageDelayed(notify, PONG_TIMEOUT_MS);
            Message msg = Message.obtain();
            msg.what = 1;
            handler.removeMessages(1);
            handler.sendMessageDelayed(msg, PING_INTERVAL_MS);
        }
    }

    public void onKeepAliveTimeout() {
        // A pong still pending means none came in time; message 3 is then routed to
        // onSocketDisconnected, which schedules a retry.
        if (pongPending && active.get() && handler != null) {
            closeCode = -2;
            closeReason = "acme keep-alive timeout.";
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = "websocket keep-alive timeout";
            handler.sendMessage(msg);
        }
    }

    public void onSocketDisconnected() {
        // Three cases: a close after disconnect() just clears state, a drop while active or
        // connecting schedules a retry, and a drop while already idle is only logged.
        if (disconnected.get()) {
            L.i(TAG, "disconnect succeed");
            handler.removeMessages(4);
            active.set(false);
            connecting.set(false);
        } else if (isActive() || connecting.get()) {
            L.i(TAG, "WEB_SOCKET_DISCONNECTED received!");
            active.set(false);
            connecting.set(false);
            // The modulo keeps the count in 1..4: successive drops wait 2, 5, 10 and 20 seconds,
            // then start again at 2.
            retryCount = retryCount % MAX_RETRY_COUNT;
            ++retryCount;
            long delay = getRetryDelay(retryCount);
            L.i(TAG, "delay " + delay + "s to retry connect websocket");
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, delay);
        } else {
            L.i(TAG, "DISCONNECTED is received when I am in DISCONNECTED");
        }
    }
    
    public void sendText(String text) {
        L.i(TAG, "sendText " + text);
    	this.webSocket.sendText(text + "\n");
    }

    @Override
    public void onConnected(Socket socket) {
        this.socket = socket;
    }

    @Override
    public void onMessage2(int type, String data) {
    }

    @Override
    public void onBinary(byte[] data) {
        // Binary frames from the websocket are copied unchanged to the socket captured in
        // onConnected; write failures are only logged.
        if (this.socket != null) {
            try {
                OutputStream os = socket.getOutputStream();
                os.write(data);
                os.flush();
            } catch (IOException e) {
                L.e(TAG, "write message failed!", e);
            }
        }
    }

    @Override
    public void onClosed() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
            socket = null;
        }
    }

    @Override
    public void onClosed(int code, String reason) {
        // Routed to onSocketDisconnected, so a server close is handled like any other drop.
        Message msg = Message.obtain();
        msg.what = 3;
        handler.sendMessage(msg);
    }

    @Override
    public void onPong() {
        if (System.currentTimeMillis() - lastPingTime <= PONG_TIMEOUT_MS) {
            pongPending = false;
            L.i(TAG, "received Pong!");
        }
    }

    @Override
    public void onTextMessage(String text) {
        if (text != null && !text.isEmpty()) {
            L.i(TAG, "recv text " + text);
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = text;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onAddressChanged(InetAddress address) {
        // Message 5 reaches startConnection and then the whiteboard open or page request in
        // WhiteBoardHandler.
        Message msg = Message.obtain();
        msg.what = 5;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(int code, String reason) {
    }

    private long getRetryDelay(int retryCount) {
        // Maps the retry count to seconds: 1 gives 2, 2 gives 5, 4 gives 20 and anything else 10,
        // returned in milliseconds.
        long delayPerSecond = 10;
        switch (retryCount) {
            case 1:
                delayPerSecond = 2;
                break;
            case 2:
                delayPerSecond = 5;
                break;
            case MAX_RETRY_COUNT:
                delayPerSecond = 20;
                break;
            default:
        }
        return delayPerSecond * 1000;
    }
}
