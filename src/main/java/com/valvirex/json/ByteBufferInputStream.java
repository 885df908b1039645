/*
 * Exposes a ByteBuffer's remaining bytes as an InputStream; reads advance the buffer's own
 * position, so the stream and its caller share that state.
 */
package com.valvirex.json;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteBufferInputStream extends InputStream {

    private ByteBuffer buffer;

    public ByteBufferInputStream(ByteBuffer byteBuffer) {
        this.buffer = byteBuffer;
    }

    @Override
    public void close() throws IOException {
        // clear sets the position to 0 and the limit to capacity without erasing data, so after
        // close the buffer again reports its full capacity as remaining.
        buffer.clear();
    }

    @Override
    public int read(byte[] bytes, int i, int i1) throws IOException {
        if(buffer.hasRemaining()){
            int len = Math.min(buffer.remaining(), i1);
            buffer.get(bytes, i, len);
            return len;
        }
        return -1;
    }

    @Override
    public int read() throws IOException {
        if(buffer.hasRemaining()) {
           // Masking maps a signed byte to 0..255, so byte -1 becomes 255 and only the end of data
           // returns -1.
           return buffer.get() & 0xff;
        }
        return -1;
    }

    @Override
    public int available() throws IOException {
        return buffer.remaining();
    }
}
