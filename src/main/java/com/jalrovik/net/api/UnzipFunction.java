/*
 * Unpacks a zip archive streamed in an HTTP response body into targetDir as an RxJava mapping
 * step: apply casts the item to ResponseBody and unzipToDir walks the entries in order, creating
 * folders and writing files. It returns true after the last entry and false if an IOException
 * interrupts, closing the stream and body in both cases.
 */
package com.jalrovik.net.api;

import android.log.L;
import android.utils.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

/**
 * 将返回的zip内容解压到目标目录
 *
 */
public class UnzipFunction implements io.reactivex.functions.Function<Object, Boolean> {

    private static final String TAG = "SaveContactFileFunction";

    private File targetDir;

    @Override
    public Boolean apply(Object o) throws Exception {

        // A non-ResponseBody item throws ClassCastException here, which unzipToDir's catch never
        // sees, so the stream fails instead of emitting false.
        return unzipToDir((ResponseBody) o);
    }


    public UnzipFunction(File targetDir) {
        this.targetDir = targetDir;
    }


    public Boolean unzipToDir(ResponseBody body) throws Exception{
        ZipInputStream zipInputStream = null;
        ZipEntry zipEntry;
        String szName;
        boolean result = false;

        try {
            // 获取body
            body.contentLength();
            zipInputStream = new ZipInputStream(body.byteStream());

            // 获取entry
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                szName = zipEntry.getName();

                L.i(TAG, "entry name is :" + szName);
                // 跳过会解压到目标目录之外的条目
                if (!new File(targetDir, szName).getCanonicalPath()
                        .startsWith(targetDir.getCanonicalPath() + File.separator)) {
                    // Skips any entry whose canonical path is not below targetDir plus a
                    // separator, e.g. "../x" under /data/out resolves to /data/x; the separator
                    // keeps /data/outside from passing for /data/out.
                    zipInputStream.closeEntry();
                    continue;
                }
                // 不是文件夹时写出文件
                if (!zipEntry.isDirectory()) {
                    // 得到文件名，路径
                    szName = szName.substring(0, szName.length());

                    // 路径是否存在和可用，
                    File file = new File(targetDir, szName);
                    L.i(TAG, "file=" + file.toString());
                    // 文件是否可用和存在
                    if (!file.exists()) {
                        // No parent folders are made here, so a file whose folder has no earlier
                        // directory entry makes this throw IOException and the call return false;
                        // an existing file is truncated by the stream below.
                        boolean createResult = file.createNewFile();
                        L.i(TAG,"create result:"+createResult);
                    }

                    // 建流，写出内容
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        int len;
                        byte[] buf = new byte[1024];
                        while ((len = zipInputStream.read(buf)) > 0) {
                            fos.write(buf, 0, len);
                        }
                    } finally {
                        fos.close();
                    }
                } else {
                    // 如果是文件夹，创建
                    szName = szName.substring(0, szName.length());
                    File folder = new File(targetDir, szName);
                    if (!folder.exists()) {
                        folder.mkdirs();
                        L.i(TAG, "dir:"+szName);
                    }
                }
                zipInputStream.closeEntry();
            }
            zipInputStream.close();

            result =  true;
        } catch (IOException e) {
            L.e(TAG, e.getMessage());
        } finally {
            // Closes the body as well, on success and failure alike, so the caller cannot reread
            // it.
            StreamUtil.closeQuietly(zipInputStream, body);
        }
        return result;
    }

}
