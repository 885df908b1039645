package websocket;

import java.net.InetAddress;

/**
 * Receives the events of a {@link WebSocketClient}.
 */
public interface SocketListener {

    /**
     * The connection is up; address is the local address of the socket.
     */
    void onAddressChanged(InetAddress address);

    void onTextMessage(String text);

    /**
     * A push message: a text frame that carries a category and its message.
     */
    void onMessage2(int category, String message);

    void onPong();

    void onClosed(int code, String reason);

    void onError(int code, String message);
}
