package android.log;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Names of the log folder and files, set once at start by MobileApplication.initLogging. The
 * folder lies in the public external storage.
 */
public final class LogSettings {
    private static String folderName;
    private static String fileName;
    private static String logcatFileName;
    private static String zipFileName;

    private LogSettings() {
    }

    public static void init(Context context, String folder, String file, String logcatFile, String zipFile) {
        folderName = folder;
        fileName = file;
        logcatFileName = logcatFile;
        zipFileName = zipFile;
        File folderFile = getFolderFile();
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
    }

    public static String getFolderName() {
        return folderName;
    }

    public static File getFolderFile() {
        return Environment.getExternalStoragePublicDirectory(folderName);
    }

    public static String getFileName() {
        return fileName;
    }

    public static String getLogcatFileName() {
        return logcatFileName;
    }

    public static String getZipFileName() {
        return zipFileName;
    }
}
