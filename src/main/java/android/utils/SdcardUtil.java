package android.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Logger;

/**
 * the utils to judge the space of sdcard and to free space.
 */

public class SdcardUtil {
    private static final Logger LOGGER = Logger.getLogger(SdcardUtil.class.getName());
    /**
     * Built once when the class loads, from the external storage root. The trailing slash is part
     * of the path, and clearSpace removes this whole directory.
     */
    private static final String DUMP_DIR = Environment.getExternalStorageDirectory().getPath() + "/.nemo/wakeupDump/";

    /**
     * get the storage space, in MByte
     * @return the available space in MByte
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getAvailableSpaceMb() {
        long availableSpace;
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Whole megabytes by integer division: 1,572,864 free bytes gives 1.
            availableSpace =  statFs.getAvailableBytes() / (1024*1024);
        } else {
            // Both factors are widened to long before multiplying. 1,000,000 blocks of 4096 bytes
            // is 4,096,000,000, which would overflow an int product.
            availableSpace = ((long)statFs.getAvailableBlocks() * (long)statFs.getBlockSize())/(1024*1024);
        }

        LOGGER.info("SdcardUtil, AvailableBlocks:" + statFs.getAvailableBlocks() + ", BlockSize:"
                    + statFs.getBlockSize() + ", Availble disc space " + availableSpace + " Mb");
        return availableSpace;
    }

    /**
     * check whether the space is enough
     * @param spaceMB the space need / we want reach
     * @return false if there is no enough space, then log the files using the most space; true if the space is enough.
     */
    public static boolean isSpaceLow(long spaceMB) {
        // Equality counts as too little: with 500 MB free and spaceMB of 500, the result is false.
        // Only the low-space path pays for walking the sdcard to log large files.
        if (getAvailableSpaceMb() <= spaceMB) {
            printLargestFiles();
            return false;
        }

        return true;
    }

    /**
     * clear unused files to reserve space :
     * delete old logcat, ducati & kernel logs and pcap files
     * delete all the files in .nemo/wakeupDump
     * */
    public static void clearSpace() {
        LOGGER.info("SdcardUtil, clearSpace is called.");
        // The dump directory goes first and entirely, files and subdirectories alike.
        File dumpDir = new File(DUMP_DIR);
        if (dumpDir.exists()) {
            deleteRecursively(dumpDir);
        }

        File file = new File("/data/log");
        if (file.exists()) {
            File[] filelist = file.listFiles();
            if (filelist != null) {
                for (int i = 0; i < filelist.length; i++) {
                    String filename = filelist[i].getName();
                    // contains matches the prefix anywhere in the name. Entries whose remaining
                    // text is not an integer are kept (logNumber gives -1).
                    if (filename.contains("logcat_full.log.")) {
                        int num = logNumber(filename, "logcat_full.log.");
                        // Suffixes up to 10 are kept: logcat_full.log.11 is deleted and
                        // logcat_full.log.10 stays.
                        if (num > 10) {
                            LOGGER.info("SdcardUtil, clearSpace filename:" + filename);
                            filelist[i].delete();
                        }
                    }
                }
            }
        }
        File file1 = new File("/data/log/ducati");
        if (file1.exists()) {
            File[] ducatiList = file1.listFiles();
            if (ducatiList != null) {
                for (int i = 0; i < ducatiList.length; i++) {
                    String filename = ducatiList[i].getName();
                    if (filename.contains("ducati.log.")) {
                        int num = logNumber(filename, "ducati.log.");
                        // Suffixes up to 3 are kept: ducati.log.4 and above are deleted.
                        if (num > 3) {
                            LOGGER.info("SdcardUtil, clearSpace filename:" + filename);
                            ducatiList[i].delete();
                        }
                    }
                }
            }
        }

        File kernelLog = new File("/data/log/kernel");
        if (kernelLog.exists()) {
            File[] kernelList = kernelLog.listFiles();
            if (kernelList != null) {
                for (int i = 0; i < kernelList.length; i++) {
                    String filename = kernelList[i].getName();
                    if (filename.contains("kernel.log.")) {
                        int num = logNumber(filename, "kernel.log.");
                        // Same rule as the ducati pass: kernel.log.4 and above go.
                        if (num > 3) {
                            LOGGER.info("SdcardUtil, clearSpace filename:" + filename);
                            kernelList[i].delete();
                        }
                    }
                }
            }
        }
        // This is the same directory as the logcat pass. Any entry whose name contains ".pcap" is
        // removed, with no age limit.
        File pcapFiles = new File("/data/log/");
        if (pcapFiles.exists()) {
            File[] files = pcapFiles.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    String filename = files[i].getName();
                    if (filename.contains(".pcap")) {
                        LOGGER.info("SdcardUtil, clearSpace filename:" + filename);
                        files[i].delete();
                    }
                }
            }
        }
    }

    private static void printLargestFiles() {
        LOGGER.info("SdcardUtil files that using more space:");
        ArrayList<FileInfo> fileList = listFilesBySize();
        if (fileList != null) {
            int fileCount = fileList.size();
            // At most the five largest top-level entries are logged. The list is already sorted
            // largest first.
            if (fileCount > 5) {
                fileCount = 5;
            }

            for (int i = 0; i < fileCount; i++) {
                LOGGER.info("file:" + fileList.get(i).getPath2() + ",  size:" + formatSize(fileList.get(i).getSize()));
            }
        }

        // getPathSizeMb returns bytes, the unit formatSize expects. These paths are logged even
        // when the sdcard listing was null.
        LOGGER.info("file:/data/log" + ",  size:" + formatSize(getPathSizeMb("/data/log")));
        LOGGER.info("file:/data/log/kernel" + ",  size:" + formatSize(getPathSizeMb("/data/log/kernel")));
        LOGGER.info("file:/data/log/ducati" + ",  size:" + formatSize(getPathSizeMb("/data/log/ducati")));
        String file = Environment.getExternalStorageDirectory().getPath() + "/.nemo/recording";
        LOGGER.info("file:" + file + ",  size:" + formatSize(getPathSizeMb(file)));
    }

    // to convert the file size to friendly format; sizes of 1GB and more give an empty string
    private static String formatSize(long size) {
        // The pattern has no digit before the point, so 512 gives "512.00B", 1536 gives "1.50KB"
        // and 0 gives ".00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String result = "";
        if (size < 1024) {
            result = df.format((double) size) + "B";
        } else if (size < 1048576) {
            result = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            result = df.format((double) size / 1048576) + "MB";
        }

        return result;
    }

    /**
     * to sort all the files on sdcard by file size, largest first,
     * only the entries directly in the sdcard dir are listed
     * Note: should be run on SubThread, for taking much time.
     */
    public static ArrayList<FileInfo> listFilesBySize() {
        ArrayList<FileInfo> fileList = null;
        String path = Environment.getExternalStorageDirectory().getPath();
        File f = new File(path);
        // listFiles returns null when the storage root can't be listed. In that case this method
        // returns null rather than an empty list.
        File[] files = f.listFiles();

        if (files != null) {
            fileList = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                String path2 = files[i].getAbsolutePath();
                // Each directory is sized by walking its whole subtree, which is why this belongs
                // off the main thread.
                long size = getPathSizeMb(path2);
                FileInfo fileInfo = new FileInfo(path2, size);
                fileList.add(fileInfo);
            }

            Collections.sort(fileList, new Comparator(){
                @Override
                public int compare(Object oa, Object ob) {
                    return compareBySize((FileInfo)oa, (FileInfo)ob);
                }

                public int compareBySize(FileInfo fa, FileInfo fb) {
                    // Reversed operands put the larger size first.
                    return fb.getSize() > fa.getSize() ? 1 : (fb.getSize() < fa.getSize() ? -1 : 0);
                }
            });
        }

        return fileList;
    }

    /**
     * get the file or dir's size in bytes
     * @param path path
     * @return file size in bytes
     */
    public static long getPathSizeMb(String path) {
        long size = 0;
        File f = new File(path);
        // A path that doesn't exist is not a directory, so it falls to getFileBytes, which yields
        // 0.
        if (f.isDirectory()) {
            size = getDirectorySize(f);
        } else {
            size = getFileBytes(f);
        }

        return size;
    }

    /**
     * get the file size in Mb unit (1Mb = 1024*1024 Bytes);
     * @param file the file
     * @return file size in Mb unit.
     */
    public static long getFileSizeMb(File file) {
        long size = getFileBytes(file);
        // Integer division floors: 300 MB plus 5 bytes reports 300. Anything over 200 after
        // flooring is logged.
        size /= (1024*1024); // 1Mb = 1024*1024Bytes
        if (size > 200) {
            LOGGER.info("file is more than 200MB, name:" + file.getAbsolutePath() + file.getName()+ ", size:" + size);
        }

        return size;
    }

    /** The number left after removing prefix from a log file's name, or -1 when it is not one. */
    private static int logNumber(String filename, String prefix) {
        try {
            return Integer.parseInt(filename.replace(prefix, ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static long getFileBytes(File f) {
        long size = 0;

        // Returns 0 for a missing file and when opening or reading the stream fails. The
        // exceptions are only printed.
        if (f.exists()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (is != null) {
                try {
                    size = is.available();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    StreamUtil.closeQuietly(is);
                }
            }
        }

        return size;
    }

    private static long getDirectorySize(File f) {
        long size = 0;
        // An unreadable directory lists as null and adds 0. Subdirectories are summed recursively.
        File[] fileList = f.listFiles();
        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getDirectorySize(fileList[i]);
                } else {
                    size = size + getFileBytes(fileList[i]);
                }
            }
        }

        return size;
    }

    private static void deleteRecursively(File path) {
        // Files are deleted directly. A path that is neither a file nor a directory, such as a
        // missing one, is left untouched.
        if (path.isFile()) {
            path.delete();
            return;
        }

        if (path.isDirectory()) {
            // Children go first because File.delete fails on a non-empty directory. A null or
            // empty listing means the directory itself is tried straight away.
            File[] files = path.listFiles();
            if (files == null || files.length == 0) {
                path.delete();
                return;
            }

            for (File file : files) {
                deleteRecursively(file);
            }
            path.delete();
        }
    }

    /**
     * Mutable holder pairing an absolute path with its size in bytes, as computed by
     * getPathSizeMb.
     */
    public static class FileInfo {
        String path;
        long size;

        public FileInfo(String path, long size) {
            this.path = path;
            this.size = size;
        }

        public String getPath2() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public long getSize() {
            return size;
        }
    }
}
