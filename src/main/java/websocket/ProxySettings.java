/*
 * Callbacks through which a WebSocket worker hands off outgoing frames, the connected socket, and
 * closure.
 */
package websocket;

import java.net.Socket;

public interface ProxySettings {
	public void onBinary(byte[] data);
	public void onConnected(Socket socket);
	public void onClosed();
}
