/*
 * Runs a WebSocket client connection on a worker thread. run() opens a plain or TLS socket to the
 * URI's host and writes the HTTP upgrade request. It then requires a 101 status and a matching
 * Sec-WebSocket-Accept value, notifies the session and listener, and blocks in
 * frameCodec.readFrames until the stream ends or fails. Outgoing text, binary, ping, pong and
 * close frames are encoded by the same codec and passed to the session's onBinary rather than
 * written to the socket here. The listener sits in an AtomicReference shared with the codec and is
 * cleared once closure is reported, so later reports find nothing to call.
 */
package websocket;

import android.log.L;
import android.service.proxy.SocketFiveModel;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.SocketFactory;
import javax.net.ssl.SSLException;

final class SocketWorker implements Runnable {
    private static final int SOCKET_TIMEOUT = 300 * 1000;  // 5min
    /**
     * Limit in milliseconds for the TCP connect in run(); running past it raises
     * SocketTimeoutException, which is handled as a timeout.
     */
    private static final int CONNECT_TIMEOUT = 30 * 1000;
    private static final int PING_INTERVAL = 60 * 1000;

    private static final Logger LOG = Logger.getLogger(SocketWorker.class.getName());
    private final URI uri;
    private Map<String, String> headers;
    private MessageEncoder frameCodec;

    /**
     * Starts true and is switched to false once, in run's finally block; isConnected reads it from
     * other threads.
     */
    private AtomicBoolean connected = new AtomicBoolean(true);

    /**
     * The same reference object is given to the MessageEncoder, so clearing it here also clears
     * what the codec sees.
     */
    private AtomicReference<ConnectionListener> callbackRef;

    private ProxySettings session;

    private Random random;

    private SocketFiveModel proxy;

    SocketWorker(ConnectionListener callback, ProxySettings session, URI uri, SocketFiveModel proxy) {
        this.callbackRef = new AtomicReference<ConnectionListener>(callback);
        Log.i("WebSocketThread", "WebSocketThread:"+callbackRef.get());
        this.uri = uri;
        this.frameCodec = new MessageEncoder(callbackRef);
        this.session = session;
        this.random = new Random();
        this.proxy = proxy;
    }

    @Override
    public void run() {
        String path;
        int port;
        Socket socket = null;

        try {
            // The key is kept so the server's Sec-WebSocket-Accept value can be checked against it
            // after the response arrives.
            String key = generateKey();

            //uri format: ws://localhost:port/path?query
            boolean ssl = uri.getScheme().equals("wss");

            port = uri.getPort();
            String host = uri.getHost();
            path = uri.getRawPath();
            String query = uri.getRawQuery();

            if (port == -1) {
                port = ssl ? 443 : 80;
            }

            // Raw forms keep percent-encoding; an empty path with query "a=1" becomes "/?a=1".
            if (isNullOrEmpty(path)) path = "/";
            if (!isNullOrEmpty(query)) path += "?" + query;

            String scheme = ssl ? "https" : "http";
            URI origin = new URI(scheme, host, null, null);
            SocketFactory factory = ssl ? TlsSocketFactories.createSocketFactory() : SocketFactory.getDefault();

            //handshake
            LOG.info("[WebSocketThread] try to create websocket.");

            LOG.info("[WebSocketThread] try to create InetSocketAddress.");
            InetSocketAddress serverAddress = new InetSocketAddress(host, port);
            // Creating the socket unconnected lets connect use CONNECT_TIMEOUT instead of blocking
            // indefinitely.
            socket = factory.createSocket();

            LOG.info("[WebSocketThread] try to connect websocket.");
            socket.connect(serverAddress, CONNECT_TIMEOUT);
            // Read timeout of 360000 ms; a blocking read with no data for that long throws
            // SocketTimeoutException and ends the connection.
            socket.setSoTimeout(5 * 60 * 1000 + 60 * 1000);
            socket.setKeepAlive(true);

            LOG.info("[WebSocketThread] try to getOutputStream.");
            // The PrintWriter does not auto-flush, so the request is sent as a whole at the flush
            // below.
            PrintWriter out = new PrintWriter(socket.getOutputStream());

            // [1] Start handshake
            out.print("GET " + path + " HTTP/1.1\r\n");
            out.print("Upgrade: websocket\r\n");
            out.print("Connection: Upgrade\r\n");
            out.print("Pragma: no-cache\r\n");
            out.print("Cache-Control: no-cache\r\n");
            out.print("Host: " + host + "\r\n");
            out.print("Origin: " + origin.toString() + "\r\n");

            out.print("Sec-WebSocket-Key: " + key + "\r\n");
            out.print("Sec-WebSocket-Version: 13\r\n");
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    out.print(String.format("%s: %s\r%n", entry.getKey(), entry.getValue()));
                }
            }
            //The above is the handshake request terminated with an empty line (i.e. CrLf).
            out.print("\r\n");
            out.flush();

            LOG.info("[WebSocketThread] try to getInputStream.");
            // The same buffered stream serves the header lines and the frames, so bytes buffered
            // past the headers stay available to readFrames.
            FramedInputStream in = new FramedInputStream(new BufferedInputStream(socket.getInputStream()));

            // [2] read and validate handshake response
            LOG.info("[WebSocketThread] http upgrade.");
            StatusLine status = StatusLine.parse(readLine(in));
            // 101 Switching Protocols
            if (status.getCode() != 101) {
                // Any status other than 101 ends up in the generic catch, which calls onFailure
                // and then onClosed.
                throw new HttpResponseException(status.getCode(), status.getReason());
            }
            LOG.info("[WebSocketThread] websocket established.");
            // Start reading response http header
            boolean hasAccept = false;
            // Stops at the empty line ending the headers or at end of stream; only the first
            // Sec-WebSocket-Accept header is compared, by case-insensitive name and trimmed value.
            for (String line; !isNullOrEmpty(line = readLine(in)); ) {
                Map.Entry<String, String> header = parseHeader(line);
                if (!hasAccept && "Sec-WebSocket-Accept".equalsIgnoreCase(header.getKey())) {
                    if (!computeAcceptKey(key).equals(header.getValue().trim()))
                        throw new HandshakeException("Bad Sec-WebSocket-Accept header value.");
                    hasAccept = true;
                }
            }
            if (!hasAccept) throw new HandshakeException("No Sec-WebSocket-Accept header.");

            // The session receives the socket only after the handshake has been validated.
            session.onConnected(socket);
            LOG.info("ws connected local addr: " + socket.getLocalAddress().getHostAddress());
            ConnectionListener callback = callbackRef.get();
            L.i("WebSocketCallback:callback="+callback+"    callbackRef="+callbackRef);
            if (callback != null) {
                callback.onAddressChanged(socket.getLocalAddress());
            }
            frameCodec.readFrames(in);
        } catch (SocketTimeoutException e) {
            LOG.log(Level.SEVERE, e.toString(), e);
            reportError("SocketTimeoutExceoption, Haven't receive server message for a longtime, let close the websocket");
        } catch (SocketException | EOFException | SSLException e) {
            LOG.log(Level.SEVERE, e.toString(), e);
            reportError(e.toString());
        } catch (Exception e) {
            LOG.log(Level.SEVERE, e.toString(), e);
            ConnectionListener callback = callbackRef.get();
            if (callback != null) {
                callback.onFailure(e);
            }
            reportError(e.toString());
        } finally {
            // Runs on every exit from run, so isConnected turns false whether the connection
            // failed or ended normally.
            connected.compareAndSet(true, false);
            session.onClosed();

            if (socket != null) {
                try {
                    LOG.log(Level.SEVERE, "websocket close");
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LOG.log(Level.SEVERE, e.toString(), e);
                }
            }
        }
    }
    private void onError(int code, String msg) {
        L.i("onError", "WebSocket onError:" + msg+",code:"+code);
        ConnectionListener callback = callbackRef.get();
        if (callback != null) {
            callback.onClosed(code, msg);
            clearCallback();
        }
    }

    /**
     * No close code is known here, so 0 is passed with the message, and the listener is cleared so
     * it is told only once.
     */
    private void reportError(String errMsg) {
        ConnectionListener callback = callbackRef.get();
        L.i("onError", "WebSocket onError:" + errMsg + "  callback:" + callback);
        if (callback != null) {
            callback.onClosed(0, errMsg);
            clearCallback();
        }
    }
    public boolean isConnected() {
        return connected.get();
    }

    public void clearCallback() {
        callbackRef.set(null);
    }

    /**
     * The encoded frame goes to the session; nothing is written to the socket by this method.
     */
    public void send(String text) {
        byte[] msg = frameCodec.encodeText(text);
        writeFrame(msg);
    }

    public void send(byte[] binary) {
        byte[] msg = frameCodec.encodeBinary(binary);
        writeFrame(msg);
    }

    private void sendClose(int code, String reason) {
        // opcode 0x8: close
        byte[] msg = frameCodec.encodeStringFrame(reason, 8, code);
        writeFrame(msg);
    }

    public void sendPing(byte[] binary) {
        // opcode 0x9: ping
        byte[] msg = frameCodec.encodeFrame(binary, 9, -1);
        writeFrame(msg);
    }

    public void sendPong(byte[] binary) {
        // opcode 0xA: pong
        byte[] msg = frameCodec.encodeFrame(binary, 10, -1);
        writeFrame(msg);
    }

    /**
     * Sends a normal-closure frame (1000) and clears the listener without calling onClosed, so a
     * later reportError from run finds null and stays silent.
     */
    public void close(String reason) {
        int code = 1000;
        sendClose(code, reason);
        if (session != null) session.onClosed();
        if (callbackRef.getAndSet(null) == null) {
            LOG.warning("[WebSocketThread] callback has been remove before close.");
        }
    }

    /**
     * Sixteen random bytes give a 24-character Base64 key; flag 2 is Base64.NO_WRAP, so no line
     * break is added.
     */
    private String generateKey() {
        //generate 16 bytes random string and encode as base64 string.
        byte[] bytes = new byte[16];
        for (int i = 0; i != bytes.length; ++i) {
            bytes[i] = (byte) (random.nextInt() & 0xff);
        }
        return Base64.encodeToString(bytes, 2);
    }

    /**
     * Reads byte by byte up to LF, dropping CR; "HTTP/1.1 101 Switching Protocols\r\n" yields the
     * text without CRLF. End of stream at any point, even mid-line, returns null.
     */
    private String readLine(InputStream in) throws IOException {
        int next = in.read();
        if (next == -1) return null;
        StringBuilder line = new StringBuilder("");
        while (next != '\n') {
            if (next != '\r') line.append((char) next);
            next = in.read();
            if (next == -1) return null;
        }
        return line.toString();
    }


    /**
     * Splits on ": " and needs exactly two parts; a value that itself contains ": " produces three
     * parts and throws, failing the handshake.
     */
    private Map.Entry<String, String> parseHeader(String line) {
        String[] values = line.split(": ");
        if (values == null || values.length != 2) {
            throw new IllegalArgumentException("Illegal header line: " + line);
        }
        return new AbstractMap.SimpleImmutableEntry<String, String>(values[0], values[1]);
    }

    /**
     * SHA-1 of the key joined with the fixed WebSocket handshake GUID, Base64-encoded without
     * wrapping, gives a 28-character value to compare with the server's header.
     */
    private String computeAcceptKey(String key) {
        try {
            MessageDigest sh1 = MessageDigest.getInstance("SHA-1");
            String MAGIC_KEY = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
            sh1.update((key + MAGIC_KEY).getBytes());
            byte[] output = sh1.digest();
            return Base64.encodeToString(output, 2);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * With no session the encoded frame is dropped.
     */
    private void writeFrame(byte[] bytes) {
        if (session != null) {
            session.onBinary(bytes);
        }
    }

    static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
