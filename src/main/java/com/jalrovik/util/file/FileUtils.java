package com.jalrovik.util.file;

import android.content.Context;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.utils.StreamUtil;

import com.jalrovik.net.util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * 文件工具类
 */
@SuppressWarnings("unused")
public class FileUtils {

    //文件保存路径
    public static final String DATA_PATH = "/data/data/";

    //数据库文件保存路径
    public static final String DATABASES = "/databases/";

    private static final String TAG = FileUtils.class.getSimpleName();

    private static final Logger LOGGER = Logger.getLogger(FileUtils.class.getName());


    /**
     * 删除文件或文件夹
     *
     * @param file The file will be deleted
     * @return true - 删除成功
     * false - 删除失败
     */
    public static boolean deleteFile(File file) {
        // A missing path returns false. It is not treated as already deleted.
        if (!file.exists()) {
            return false;
        }

        boolean result;

        if (file.isFile()) {
            result = file.delete();
        } else {
            // A folder always reports true, because deleteFolder gives no result and some entries
            // may survive.
            deleteFolder(file);
            result = true;
        }

        return result;
    }

    /**
     * 删除文件或文件夹
     *
     * @param path The path of file
     * @return true - delete success.
     * false - delete fail.
     */
    public static boolean deleteFile(String path) {
        // An empty path returns false without touching the file system.
        if (StringUtils.isEmpty(path)) {
            return false;
        }

        return deleteFile(new File(path));
    }

    /**
     * 删除文件夹.
     * 此方法目前不提供删除成功与否的反馈，内部确保文件夹被删除.
     *
     * @param file 文件夹
     */
    public static void deleteFolder(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            deleteFile(file);
        } else {
            File[] files = file.listFiles();
            for (File f : files) { //遍历文件夹下所有文件和文件夹并删除
                if (f.isFile()) {
                    deleteFile(f);
                } else {
                    deleteFolder(f);
                }
            }
            // File.delete fails on a non-empty directory, so the children must be removed first.
            file.delete();
        }
    }

    /**
     * 删除文件夹.
     * 此方法目前不提供删除成功与否的反馈，内部确保文件夹被删除.
     *
     * @param path 文件夹路径
     */
     public static void deleteFolder(String path) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        deleteFolder(new File(path));
    }


    /**
     * Create empty file,if exists will be deleted.
     *
     * @param path file path
     * @return true - create success
     * false - create fail
     */
     public static boolean createFileWithDeleteExists(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);
        // An existing directory is refused, never deleted.
        if (file.isDirectory()) {
            L.e(TAG, "path is dir!!!!");
            return false;
        }
        if (file.exists()) {
            file.delete();
        }
        // A bare relative name has no parent, so there is nothing to create.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            // Returns false if something recreated the file after the delete above, or on
            // IOException.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copy file.
     * <p>Both two streams will be closed in this method.</p>
     *
     * @param fileInputStream source stream
     * @param destFile        target file
     * @return true - copy success
     * false - copy fail
     */
    public static boolean copyFile(FileInputStream fileInputStream,
                                    File destFile) {
        boolean result = false;
        FileOutputStream fileOutputStream = null;

        try {
            // Creates or truncates destFile. A missing parent directory ends up here as
            // FileNotFoundException and a false result.
            fileOutputStream = new FileOutputStream(destFile);
            result = StreamUtil.copyFileStream(fileInputStream, fileOutputStream);
        } catch (FileNotFoundException e) {
            LOGGER.severe(e.getMessage());
        } finally {
            //copy over,close streams.
            StreamUtil.closeQuietly(fileInputStream, fileOutputStream);
        }

        return result;
    }

    /**
     * Copy file.
     * <p>Both two streams must be closed in the outside.</p>
     *
     * @param fileInputStream  source stream
     * @param fileOutputStream target stream
     * @return true - copy success
     * false - copy fail
     * @see #copyFile(FileInputStream, File);
     */
     public static boolean copyFile(FileInputStream fileInputStream,
                                    FileOutputStream fileOutputStream) {
        // Neither stream is closed here; the caller owns both.
        return StreamUtil.copyFileStream(fileInputStream, fileOutputStream);
    }

    /**
     * Copy file.
     *
     * @param sourceFile source file
     * @param destFile   target file
     * @return true - copy success
     * false - copy fail
     */
    public static boolean copyFile(File sourceFile, File destFile) {
        boolean result = false;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            fileInputStream = new FileInputStream(sourceFile);
            fileOutputStream = new FileOutputStream(destFile);
            result = StreamUtil.copyFileStream(fileInputStream, fileOutputStream);
        } catch (FileNotFoundException e) {
            LOGGER.severe(e.getMessage());
        } finally {
            //copy over,close streams.
            StreamUtil.closeQuietly(fileInputStream, fileOutputStream);
        }

        return result;
    }

    /**
     * Turn the file into a byte array
     *
     * @param filePath file path
     * @return bytes
     */
     public static byte[] File2byte(String filePath) {
        // Stays null when the file is missing or a read fails, so callers must check for null.
        byte[] buffer = null;
        FileInputStream fis = null;
        try {
            File file = new File(filePath);
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks. A 2500-byte file takes reads of 1024, 1024 and 452, and
            // then -1. The whole file ends up in memory.
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(fis);
        }
        return buffer;
    }

    /**
     * Turn the byte array to file.
     *
     * @param bytes    bytes to write
     * @param dirPath  path
     * @param fileName file name
     */
    public static void byte2File(byte[] bytes, String dirPath, String fileName) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file sits directly under dirPath. fileName must not contain missing
            // subdirectories.
            file = new File(dirPath + File.separator + fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the buffer flushes its bytes into fos, so it must come before fos is closed.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 递归删除文件
     */
    public static void deleteDbFile(File dir) {
        if (dir.exists()) {//判断文件是否存在
            if (dir.isFile()) {//判断是否是文件
                // Rights are opened for all users (ownerOnly false) before delete.
                dir.setExecutable(true, false);
                dir.setReadable(true, false);
                dir.setWritable(true, false);
                dir.delete();//删除文件
            } else if (dir.isDirectory()) {//否则如果它是一个目录
                File[] files = dir.listFiles();//声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) {//遍历目录下所有的文件
                    deleteDbFile(files[i]);//把每个文件用这个方法进行迭代
                }
            }
            // This also runs for plain files. For directories the children are gone by now, so the
            // empty directory can be removed.
            dir.setExecutable(true, false);
            dir.setReadable(true, false);
            dir.setWritable(true, false);
            dir.delete();//删除文件夹
            L.i("deleteFile", dir.getName() + "成功删除！！");
        } else {
            L.i("deleteFile", dir.getName() + "不存在！！！");
        }
    }


    /**
     * get file uri
     *
     * @param context context
     * @param path    file path
     * @return Uri
     */
    public static Uri getFileUri(Context context, String path) {
        return getFileUri(context, new File(path));
    }

    /**
     * 7.0 后需要FileProvider
     */
    public static Uri getFileUri(Context context, File file) {
        // Returns null for a missing file, on every API level.
        if (!file.exists()) return null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This must equal the authority of a FileProvider declared in the manifest, and the
            // file must lie in its configured paths. Otherwise getUriForFile throws
            // IllegalArgumentException.
            String authority = context.getPackageName() + ".fileprovider";
            return FileProvider.getUriForFile(context, authority, file);
        } else {
            return Uri.fromFile(file);
        }
    }

}
