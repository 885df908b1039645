/*
 * Holds an upload progress listener whose callback takes an int progress value; the constructor
 * keeps only that listener.
 */
package android.utils;

import java.io.File;

public class ProgressFileEntity {
    private OutputStreamProgress outstream;
    private UploadProgressListener progressListener;

    public ProgressFileEntity(File file, String contentType,
            UploadProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface UploadProgressListener {
        void onProgress(int progress);
    }

}
