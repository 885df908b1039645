/*
 * Saves an OkHttp response body to a file and passes the same Response on, as the last map step of
 * downloadFile. The file is created before any byte is read, so an existing file stops the
 * download. On any failure after creation, the finally block deletes the partial file.
 */
package com.jalrovik.net.manager;

import android.log.L;

import com.jalrovik.net.exception.DownloadEmptyFileException;
import com.jalrovik.net.exception.DuplicatedDownloadException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

final class FileDownloadMapper implements io.reactivex.functions.Function {

    /**
     * Holds the destination file path given to create(), not a network address.
     */
    private final String url;

    private FileDownloadMapper(String url) {
        this.url = url;
    }

    public static io.reactivex.functions.Function create(String url) {
        return new FileDownloadMapper(url);
    }

    // Writes a successful response body to a new file; an existing file or an empty body is an error
    @Override
    public Object apply(Object o) throws Exception {
        Response response = (Response) o;

        OutputStream bufferOutStream = null;
        File createdFile = null;
        boolean completed = false;
        try {
            // When response.isSuccessful() is false, nothing is written and the response is passed on.
            if (response.isSuccessful()) {
                File file = new File(url);
                // getParentFile() returns null for a bare file name, and body() may be null;
                // either case ends as a NullPointerException that the catch logs and rethrows.
                file.getParentFile().mkdirs();
                // createNewFile() returns false when the path already exists, so a second download
                // to the same path fails instead of overwriting the file.
                if (!file.createNewFile()) {
                    throw new DuplicatedDownloadException();
                }
                // Set only after this call has created the file, so the cleanup below never
                // removes a file that existed before.
                createdFile = file;

                InputStream bufferInStream = new BufferedInputStream(response.body().byteStream());
                bufferOutStream = new BufferedOutputStream(new FileOutputStream(file));

                byte[] data = new byte[1024];
                int size;
                int totalRead = 0;
                while ((size = bufferInStream.read(data)) > -1) {
                    bufferOutStream.write(data, 0, size);
                    totalRead += size;
                }
                // The zero-length file created above is removed when this throws.
                if (totalRead == 0) {
                    throw new DownloadEmptyFileException();
                }
                bufferOutStream.flush();
                // Marks success; only then does the finally block keep the file.
                completed = true;
            }
        } catch (NullPointerException | IOException e) {
            L.e(GeneralHttpManager.TAG, e);
            throw e;
        } finally {
            try {
                if (bufferOutStream != null) {
                    bufferOutStream.close();
                }
            } finally {
                // Sits inside a nested finally so the partial file is still deleted when close()
                // throws.
                if (createdFile != null && !completed) {
                    createdFile.delete();
                }
            }
        }

        return response;
    }

}
