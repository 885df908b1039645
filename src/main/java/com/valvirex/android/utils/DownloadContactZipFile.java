/*
 * Unpacks a zip archive held in memory into a contact folder at the root of external storage,
 * replacing whatever that folder held. doInBackground passes the first buffer to parseZipFile,
 * which clears the folder with delDir and recreates it. It then writes each entry under its full
 * relative path once isInsideFolder confirms the path resolves inside that folder. The boolean
 * outcome goes to the callback from onPostExecute, or as false from onCancelled.
 */
package com.valvirex.android.utils;

import android.log.L;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Parse the downloaded zip data of contacts
 * and extract it to external storage
 */
public class DownloadContactZipFile extends AsyncTask<ByteBuffer, Integer, Boolean> {

    private static final String TAG = DownloadContactZipFile.class.getSimpleName();
    private HotFixUtils.HotFixTaskCallback callback;

    public DownloadContactZipFile(HotFixUtils.HotFixTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(ByteBuffer... data) {
        ByteBuffer buffer = data[0];
        return parseZipFile(buffer);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        callback.onFinish(result);
    }

    @Override
    protected void onCancelled() {
        L.e(TAG, "on canceled");
        super.onCancelled();
        callback.onFinish(false);

    }

    private boolean parseZipFile(ByteBuffer file) {
        boolean result = false;
        try {

            // array() ignores position and limit and throws for a buffer without an accessible
            // array, so the buffer must wrap exactly the zip bytes, as ByteBuffer.wrap of the
            // response body does.
            InputStream inputStream = new ByteArrayInputStream(file.array());
            ZipInputStream zin = new ZipInputStream(inputStream);
            try {

            // Without mounted storage the stream is closed untouched and result stays false.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File parent = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/contact");

                //delete the old data
                if (parent.exists()) {
                    // Clearing first keeps files from an earlier archive from lingering beside the
                    // new ones.
                    delDir(parent);
                }
                //make dir
                parent.mkdir();

                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {

                    String entryName = ze.getName();
                    L.i(TAG, "entry name is :" + entryName);
                    if (ze.isDirectory()) {

                        String subDir = entryName.substring(0, entryName.length());
                        File dir = new File(parent, subDir);
                        // A name such as "../x" resolves outside the folder; the exception is
                        // caught below and leaves result false, while entries already written stay
                        // on disk.
                        if (!isInsideFolder(parent, dir)) {
                            throw new IOException("entry outside target folder: " + entryName);
                        }
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                    } else {
                        String name = entryName.substring(0, entryName.length());
                        //name= dep/group/head
                        File file1 = new File(parent, name);
                        if (!isInsideFolder(parent, file1)) {
                            throw new IOException("entry outside target folder: " + entryName);
                        }
                        L.i(TAG, "file=" + file1.toString());
                        // An existing file is overwritten because FileOutputStream truncates it.
                        // Missing parent folders are not created here, so a file listed before its
                        // directory entry fails with FileNotFoundException and the result is
                        // false.
                        if (!file1.exists()) {
                            file1.createNewFile();
                        }
                        FileOutputStream fout = new FileOutputStream(file1);
                        try {
                            byte buffer[] = new byte[1024];
                            int count;
                            while ((count = zin.read(buffer)) > 0) {
                                fout.write(buffer, 0, count);
                            }
                        } finally {
                            fout.close();
                        }
                    }
                    zin.closeEntry();
                }
                // Reached only after every entry was written; any IOException or SecurityException
                // skips it.
                result = true;
            }
            } finally {
                zin.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
            L.e(TAG, "catch security exception");
            result = false;

        }


        return result;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The appended separator makes
     * "/x/contact2/a" fail against base "/x/contact" while "/x/contact/a" passes. The base folder
     * itself does not count as inside.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * 删除指定路径文件夹和文件
     *
     * @param file
     */
    public void delDir(File file) {

        // Children go first because File.delete fails on a non-empty directory; delete results are
        // ignored, so leftovers go unreported.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File mfile : files) {
                    delDir(mfile);
                }
            }
        }
        file.delete();
    }

}
