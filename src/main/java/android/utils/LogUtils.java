/*
 * Static logging helpers. initializeLogging loads java.util.logging settings from a raw resource
 * and logs the app version. Private helpers build and launch a logcat command that writes rotating
 * files into the public log folder, and list running logcat processes by running ps and keeping
 * the first column of each line. startLogging and clearAllLogs have empty bodies.
 */
package android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.log.LogSettings;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class LogUtils {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.class.getName());

    public static final String FORMAT = "threadtime";
    public static final String LOG_LEVEL = "E";
    public static final String FLITER = "NEMO_UI:E WebSocketParser:E DEBUG:I AndroidRuntime:E *:S";
    private static final String FILE_SIZE = "10240";
    private static final String FILE_COUNT = "8";
    private static final String LOGCAT_CMD = "logcat";
    private static final String PS_CMD = "ps logcat";
    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    private LogUtils() {
    }

    public static void initializeLogging(final Context context) {
        // Points the thread's context class loader at this class's loader, so classes named in the
        // logging configuration can be resolved through it.
        Thread.currentThread().setContextClassLoader(LogUtils.class.getClassLoader());
        // openRawResource throws Resources.NotFoundException for an unknown id, which this method
        // does not catch.
        final InputStream input = context.getResources().openRawResource(
                ResourceUtils.getRawId("logging"));
        try {
            LogManager.getLogManager().readConfiguration(input);
            LOGGER.info("Main service configure logging succcessfully!");
            LOGGER.info("My version is " + getVersion(context));
        } catch (final IOException e) {
            LOGGER.log(Level.SEVERE, "Can't initalize java.util.logging", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (final IOException e) {
                    LOGGER.log(Level.SEVERE,
                            "Can't close inputstream used to read logging configuration");
                }
            }
        }

    }

    /**
     * Gives an empty string for a null context or when the package lookup fails.
     */
    private static String getVersion(Context context) {
        if (context == null) {
            return "";
        }
        PackageManager pm = context.getPackageManager();
        String version = "";
        try {
            PackageInfo pkg = pm.getPackageInfo(context.getPackageName(), 0);
            version = pkg.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private static boolean hasMyLogcat(String[] psList) {
        int uid = android.os.Process.myUid();
        // Example: uid 10057 gives 57, and any ps line containing "57" anywhere, in any column,
        // counts as a match.
        uid = Math.abs(uid - 10000);
        for (String line : psList) {
            if (line.contains(String.valueOf(uid))) {
                return true;
            }
        }
        return false;
    }

    private static void startWriteLog() {
        File logDir = Environment.getExternalStoragePublicDirectory(LogSettings
                .getFolderName());
        // A failed mkdirs is only logged; logcat is still launched with the path.
        if (!logDir.exists() && !logDir.mkdirs()) {
            LOGGER.severe("cannot create log folder.");
        }
        File f = new File(logDir, LogSettings.getLogcatFileName());
        String logPath = f.getAbsolutePath();
        try {
            // Gives "logcat -v threadtime -f <path> -r 10240 -n 8 -s" followed by the filter
            // specs: rotate at 10240 KB into up to 8 files, with -s silencing tags not listed.
            String cmd = buildCmd(LOGCAT_CMD, "-v", FORMAT, "-f", logPath, "-r", FILE_SIZE,
                    "-n", FILE_COUNT, "-s", FLITER);
            // exec(String) splits the command on whitespace, so the path and every filter spec
            // must contain no spaces; the process is not waited on or kept.
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "start logcat error: ", e);
        }
    }

    private static String[] parseLogCatIds(List<String> lines) {
        if (lines.size() == 0) {
            return EMPTY_STRING_ARRAY;
        }
        // If a line begins with whitespace, split yields an empty first token, and that empty
        // string is what gets added.
        Pattern pattern = Pattern.compile("\\s+");
        List<String> ids = new ArrayList<String>(lines.size());
        for (String line : lines) {
            String[] ss = pattern.split(line);
            ids.add(ss[0]);
        }
        return ids.toArray(new String[0]);
    }

    private static String[] queryLogcat() {
        Process exec = null;
        try {
            exec = Runtime.getRuntime().exec(PS_CMD);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Query logcat error: ", e);
        }
        if (exec == null) {
            return EMPTY_STRING_ARRAY;
        }
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(exec.getInputStream()));
        List<String> lines = new ArrayList<String>();
        try {
            // Discards the first line, the ps header row.
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "parse command line error: ", e);
        } finally {
            if (exec != null) {
                // The ps process is destroyed once its output has been read or reading failed.
                exec.destroy();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }
        // Gives the shared empty array when ps printed nothing past the header.
        return lines.size() == 0 ? EMPTY_STRING_ARRAY : parseLogCatIds(lines);
    }

    private static String buildCmd(String cmd, String... ionPars) {
        StringBuilder sb = new StringBuilder();
        sb.append(cmd);
        for (String par : ionPars) {
            // Each parameter is joined with a single space, e.g. buildCmd("logcat", "-v",
            // "threadtime") gives "logcat -v threadtime".
            sb.append(' ').append(par);
        }
        return sb.toString();
    }

    public static void startLogging() {
    }

    public static void i(String msg) {
        // The Android log tag is the logger's name, the full name of this class.
        android.util.Log.i(LOGGER.getName(), msg);
    }

    public static void clearAllLogs() {
    }

}
