package websocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the server's WebSocket frames (RFC 6455). The handshake lines are read through the same
 * stream first, byte by byte.
 */
final class FramedInputStream extends DataInputStream {

    private int opcode;

    private boolean fin;

    FramedInputStream(InputStream in) {
        super(in);
    }

    /**
     * Reads one frame and returns its unmasked payload; its opcode and final flag are kept for
     * getOpcode and isFinal. Throws EOFException when the stream ends.
     */
    byte[] readFrame() throws IOException {
        int head = readUnsignedByte();
        int second = readUnsignedByte();
        fin = (head & 0x80) != 0;
        opcode = head & 0x0F;
        long length = second & 0x7F;
        if (length == 126) {
            length = readUnsignedShort();
        } else if (length == 127) {
            length = readLong();
        }
        byte[] mask = null;
        if ((second & 0x80) != 0) {
            mask = new byte[4];
            readFully(mask);
        }
        byte[] payload = new byte[(int) length];
        readFully(payload);
        if (mask != null) {
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
        }
        return payload;
    }

    int getOpcode() {
        return opcode;
    }

    boolean isFinal() {
        return fin;
    }
}
