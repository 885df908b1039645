package websocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Encodes the client's frames, masked as RFC 6455 asks of a client, and reads the server's frames,
 * handing what they carry to the connection's listener.
 */
final class MessageEncoder {

    private final AtomicReference<ConnectionListener> callbackRef;

    private final Random random = new Random();

    MessageEncoder(AtomicReference<ConnectionListener> callbackRef) {
        this.callbackRef = callbackRef;
    }

    byte[] encodeText(String text) {
        return encodeFrame(text.getBytes(StandardCharsets.UTF_8), 1, -1);
    }

    byte[] encodeBinary(byte[] binary) {
        return encodeFrame(binary, 2, -1);
    }

    byte[] encodeStringFrame(String text, int opcode, int code) {
        return encodeFrame(text == null ? null : text.getBytes(StandardCharsets.UTF_8), opcode, code);
    }

    /**
     * Builds one final frame. A code of 0 or more (a close code) goes before the data as two
     * bytes; -1 means none.
     */
    byte[] encodeFrame(byte[] data, int opcode, int code) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        if (code >= 0) {
            payload.write(code >> 8);
            payload.write(code);
        }
        if (data != null) {
            payload.write(data, 0, data.length);
        }
        byte[] bytes = payload.toByteArray();

        ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length + 14);
        out.write(0x80 | opcode);
        if (bytes.length < 126) {
            out.write(0x80 | bytes.length);
        } else if (bytes.length <= 0xFFFF) {
            out.write(0x80 | 126);
            out.write(bytes.length >> 8);
            out.write(bytes.length);
        } else {
            out.write(0x80 | 127);
            for (int shift = 56; shift >= 0; shift -= 8) {
                out.write(shift > 24 ? 0 : bytes.length >>> shift);
            }
        }
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        out.write(mask, 0, 4);
        for (int i = 0; i < bytes.length; i++) {
            out.write(bytes[i] ^ mask[i % 4]);
        }
        return out.toByteArray();
    }

    /**
     * Reads frames until the server sends a close frame (returns) or the stream fails (throws).
     * Fragments are joined; text messages go to onTextMessage, binary ones are dropped. The close
     * code and reason reach onClosed once, and the listener is cleared so nothing repeats it.
     */
    void readFrames(FramedInputStream in) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        int messageOpcode = 0;
        while (true) {
            byte[] payload = in.readFrame();
            int opcode = in.getOpcode();
            ConnectionListener callback = callbackRef.get();
            switch (opcode) {
                case 0: // continuation
                case 1: // text
                case 2: // binary
                    if (opcode != 0) {
                        messageOpcode = opcode;
                    }
                    message.write(payload, 0, payload.length);
                    if (in.isFinal()) {
                        if (messageOpcode == 1 && callback != null) {
                            callback.onTextMessage(new String(message.toByteArray(), StandardCharsets.UTF_8));
                        }
                        message.reset();
                    }
                    break;
                case 8: { // close
                    int code = payload.length >= 2 ? ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF) : 1005;
                    String reason = payload.length > 2
                            ? new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8) : "";
                    callback = callbackRef.getAndSet(null);
                    if (callback != null) {
                        callback.onClosed(code, reason);
                    }
                    return;
                }
                case 9: // ping
                    if (callback != null) {
                        callback.onPing(payload);
                    }
                    break;
                case 10: // pong
                    if (callback != null) {
                        callback.onPong();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
