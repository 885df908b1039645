/*
 * Downloads a zip archive from a URL on a background thread and unpacks it into the folder given
 * by H5PageManager, reducing each entry to its last path segment. doInBackground checks that
 * external storage is mounted before calling downZipFile. The boolean outcome reaches the
 * HotFixTaskCallback from onPostExecute, or as false from onCancelled, since AsyncTask runs only
 * one of those two.
 */
package com.valvirex.android.utils;

import android.log.L;
import android.os.AsyncTask;
import android.os.Environment;

import com.valvirex.android.business.H5PageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownZipFileTask extends AsyncTask<String, Integer, Boolean> {

    private static final String TAG = DownZipFileTask.class.getSimpleName();
    /**
     * Receives the one result of the task and is dereferenced without a null check, so a callback
     * must be supplied.
     */
    HotFixUtils.HotFixTaskCallback callBack;

    public DownZipFileTask(HotFixUtils.HotFixTaskCallback callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
       callBack.onFinish(result);
    }

    @Override
    protected Boolean doInBackground(String... url) {


        boolean result = false;

        // Only the first argument is used, so execute must be given at least one URL or this index
        // throws.
        String fileUrl = url[0];

        // When storage is not mounted, nothing is downloaded and the task reports false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {


            result = downZipFile(fileUrl);


        }


        return result;
    }


    @Override
    protected void onCancelled() {
        L.e(TAG, "on canceled");
        super.onCancelled();
        callBack.onFinish(false);
    }


    private boolean downZipFile(String urlString) {
        try {
            URL url = new URL(urlString);
            URLConnection conection = url.openConnection();


            // Is -1 when the server sends no length, and it does not bound the read loop below.
            int fileLength = conection.getContentLength();

            L.i(TAG, "model file length:" + fileLength);

            // download the file
            ZipInputStream zin = new ZipInputStream(conection.getInputStream());
            try {
            ZipEntry ze = null;

            int count = 0;
            int total = 0;
            byte buffer[] = new byte[1024];
            File parent = H5PageManager.getInstance().getH5Folder();

            if (parent == null) {
                L.e(TAG, "parent null, error occurs");
                return false;
            }


            while ((ze = zin.getNextEntry()) != null) {

                String entryName = ze.getName();
                L.i(TAG, "entry name is: " + entryName);

                if (ze.isDirectory()) {

                    // Keeps the last segment of the directory name without its trailing slash: for
                    // "www/js/" the search starts at index 5 and finds the slash at 3, so
                    // substring(4, 6) gives "js"; for a top-level "a/" no slash is found and
                    // substring(0, 1) gives "a".
                    String subDir = entryName.substring(entryName.lastIndexOf('/', entryName.length() - 2) + 1, entryName.length() - 1);
                    File dir = new File(parent, subDir);
                    // mkdirs returns false when the folder already exists, so extracting into a
                    // populated folder ends the whole run with false.
                    if (!dir.mkdirs()) {

                        L.e(TAG, "failed to make folder");
                        return false;
                    }
                } else {

                    // Files go straight into the parent folder under their last segment, so
                    // "www/js/app.js" becomes parent/app.js and not a file inside the js folder.
                    String name = entryName.substring(entryName.lastIndexOf('/') + 1, entryName.length());
                    File file = new File(parent, name);
                    L.i(TAG, "file = " + file.toString());


                    // createNewFile returns false for an existing name, so a leftover file or two
                    // entries with the same last segment abort with false.
                    if (file.createNewFile()) {
                        L.i(TAG, "file name: " + file);
                        FileOutputStream fout = new FileOutputStream(file);
                        try {

                        while ((count = zin.read(buffer)) > 0) {
                            fout.write(buffer, 0, count);
                            total += count;

                        }
                        } finally {
                            fout.close();
                        }

                    } else {

                        L.e(TAG, "error make file");

                        return false;

                    }
                }
                zin.closeEntry();
            }


            L.i(TAG, "total byte: " + total);
            } finally {
                zin.close();
            }


        } catch (IOException e) {

            L.e(TAG, "catch exception, exception: " + e.toString());
            e.printStackTrace();
            return false;

        }catch(SecurityException e) {
            e.printStackTrace();
            L.e(TAG, "catch security exception");
            return false;

        }


        return true;
    }
}
