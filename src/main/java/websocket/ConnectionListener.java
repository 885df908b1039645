package websocket;

import java.net.InetAddress;

/**
 * Events of one connection, from its SocketWorker and MessageEncoder.
 */
interface ConnectionListener {

    void onAddressChanged(InetAddress address);

    void onTextMessage(String text);

    void onPing(byte[] data);

    void onPong();

    void onClosed(int code, String reason);

    void onFailure(Exception e);
}
