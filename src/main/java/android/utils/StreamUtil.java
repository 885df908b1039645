package android.utils;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StreamUtil {

    private static final Logger LOGGER = Logger.getLogger(StreamUtil.class.getName());

    private StreamUtil() {
    }

    /**
     * Closes each non-null stream; close errors are only logged.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "close failed", e);
            }
        }
    }

    /**
     * Copies the rest of the input to the output. Neither stream is closed.
     *
     * @return true when all bytes were copied
     */
    public static boolean copyFileStream(FileInputStream input, FileOutputStream output) {
        FileChannel in = input.getChannel();
        FileChannel out = output.getChannel();
        try {
            long size = in.size();
            long position = in.position();
            while (position < size) {
                position += in.transferTo(position, size - position, out);
            }
            in.position(position);
            return true;
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "copy failed", e);
            return false;
        }
    }
}
