package websocket;

import java.io.IOException;

/**
 * The server's upgrade response did not complete the WebSocket handshake.
 */
class HandshakeException extends IOException {
    HandshakeException(String message) {
        super(message);
    }
}
