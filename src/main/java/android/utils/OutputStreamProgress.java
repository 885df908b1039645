/*
 * Wraps another OutputStream, adds the length of each write to a running byte count and calls an
 * optional listener after every write; flush and close go straight to the wrapped stream.
 */
package android.utils;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamProgress extends OutputStream {

    private final OutputStream outstream;
    private WriteProgressListener progressListener;
    /**
     * volatile makes the latest count visible to a thread polling getWrittenLength; the increments
     * are not atomic, so the count is exact only with one writing thread.
     */
    private volatile long bytesWritten = 0;

    public OutputStreamProgress(final OutputStream outstream,
            final WriteProgressListener progressListener) {
        this.progressListener = progressListener;
        this.outstream = outstream;
    }

    @Override
    public void write(int b) throws IOException {
        // The count moves only after the wrapped write returns, so a write that throws is not
        // counted and fires no event.
        this.outstream.write(b);
        bytesWritten++;
        fireProgressEvent();
    }

    @Override
    public void write(byte[] b) throws IOException {
        this.outstream.write(b);
        // The whole array length is added, e.g. a 4096-byte array adds 4096.
        bytesWritten += b.length;
        fireProgressEvent();
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        this.outstream.write(b, off, len);
        bytesWritten += len;
        fireProgressEvent();
    }

    @Override
    public void flush() throws IOException {
        this.outstream.flush();
    }

    @Override
    public void close() throws IOException {
        this.outstream.close();
    }

    public long getWrittenLength() {
        return bytesWritten;
    }

    private void fireProgressEvent() {
        if (progressListener != null) {
            // onProgress takes no arguments; a listener reads the total through
            // getWrittenLength().
            progressListener.onProgress();
        }
    }

    public interface WriteProgressListener {
        void onProgress();
    }

}
