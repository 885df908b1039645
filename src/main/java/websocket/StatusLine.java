/*
 * Parses an HTTP status line into its code and reason, failing the handshake on anything else.
 */
package websocket;

import java.io.IOException;

/**
 * The first line of an HTTP response, e.g. "HTTP/1.1 101 Switching Protocols".
 */
final class StatusLine {
    private final int code;
    private final String reason;

    private StatusLine(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    static StatusLine parse(String line) throws IOException {
        // At most three parts, so the reason keeps its spaces: "HTTP/1.1 101 Switching Protocols"
        // gives 101 and "Switching Protocols"; a line of two parts gets an empty reason.
        String[] parts = line == null ? new String[0] : line.split(" ", 3);
        if (parts.length < 2 || !parts[0].startsWith("HTTP/")) {
            throw new HandshakeException("Bad status line: " + line);
        }
        try {
            return new StatusLine(Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : "");
        } catch (NumberFormatException e) {
            throw new HandshakeException("Bad status line: " + line);
        }
    }

    int getCode() {
        return code;
    }

    String getReason() {
        return reason;
    }
}
