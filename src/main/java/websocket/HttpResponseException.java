package websocket;

import java.io.IOException;

/**
 * The server answered the upgrade request with another HTTP status than 101.
 */
class HttpResponseException extends IOException {
    private final int code;

    HttpResponseException(int code, String reason) {
        super("HTTP " + code + " " + reason);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
