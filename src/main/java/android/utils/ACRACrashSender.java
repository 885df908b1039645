/*
 * ACRA report sender that writes chosen fields of each crash report as plain text to a timestamped
 * file in the log folder, then calls RestartHandler.restart(). The restart is in the finally
 * block, so it happens whether or not the file was written. Failures while writing are logged, not
 * rethrown, so this method never throws ReportSenderException.
 */
package android.utils;

import android.content.Context;
import android.log.LogSettings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class ACRACrashSender implements ReportSender {

    private static final Logger LOGGER = Logger.getLogger(ACRACrashSender.class.getName());
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final String DATE_FORMAT = "yyyyMMdd_HHmmss_SSS";

    /**
     * SimpleDateFormat is not safe for concurrent use, so the only caller, getStringForNow, is
     * synchronized on the class.
     */
    private final static DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);

    @Override
    public void send(Context context, CrashReportData errorContent) throws ReportSenderException {
        String folderName = LogSettings.getFolderFile().getAbsolutePath();
        File crashFile = new File(folderName, getCrashFileName());
        Writer fw = null;
        try {
            // Names carry millisecond precision; if a name already exists, the append mode below
            // adds the new report after the old content.
            if (!crashFile.exists()) {
                crashFile.createNewFile();
            }
            fw = new FileWriter(crashFile, true);
            writeCrashFileContent(fw, errorContent);
            fw.flush();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Can not write crash file, exception is:", e);
        } finally {
            // Runs even when writing threw; closeQuietly is given fw, which is still null if the
            // file could not be opened.
            StreamUtil.closeQuietly(fw);
            LOGGER.info("RestartHandler from ACRACrashSender");
            RestartHandler.restart();
        }
    }

    private static String getCrashFileName() {
        final StringBuilder builder = new StringBuilder(23);
        // Produces "crash_" plus the 19-character timestamp plus ".log", 29 characters in all; the
        // builder grows past its initial capacity as needed.
        builder.append("crash_").append(getStringForNow()).append(".log");
        return builder.toString();
    }

    /**
     * Formats the current time as year, month and day, an underscore, hours, minutes and seconds,
     * an underscore, then milliseconds.
     */
    public static synchronized String getStringForNow() {
        return dateFormat.format(new Date());
    }

    private static void writeCrashFileContent(Writer w, CrashReportData errorContent)
            throws IOException {
        // Each field is written as a "NAME:value" line; a missing property is written as the text
        // "null", because Writer.append(null) appends "null".
        w.append("APP_VERSION_NAME:");
        w.append(errorContent.getProperty(ReportField.APP_VERSION_NAME));
        w.append(LINE_SEPARATOR);

        w.append("APP_VERSION_CODE:");
        w.append(errorContent.getProperty(ReportField.APP_VERSION_CODE));
        w.append(LINE_SEPARATOR);

        w.append("ANDROID_VERSION:");
        w.append(errorContent.getProperty(ReportField.ANDROID_VERSION));
        w.append(LINE_SEPARATOR);

        w.append("PHONE_MODEL:");
        w.append(errorContent.getProperty(ReportField.PHONE_MODEL));
        w.append(LINE_SEPARATOR);

        w.append("PACKAGE_NAME:");
        w.append(errorContent.getProperty(ReportField.PACKAGE_NAME));
        w.append(LINE_SEPARATOR);

        w.append("DEVICE_ID:");
        w.append(errorContent.getProperty(ReportField.DEVICE_ID));
        w.append(LINE_SEPARATOR);

        w.append("BRAND:");
        w.append(errorContent.getProperty(ReportField.BRAND));
        w.append(LINE_SEPARATOR);

        w.append("REPORT_ID:");
        w.append(errorContent.getProperty(ReportField.REPORT_ID));
        w.append(LINE_SEPARATOR);

        w.append("STACK_TRACE:");
        w.append(errorContent.getProperty(ReportField.STACK_TRACE));
        w.append(LINE_SEPARATOR);
        // Two extra separators leave blank lines between the stack trace and the logcat dump; the
        // logcat part ends without a separator.
        w.append(LINE_SEPARATOR);
        w.append(LINE_SEPARATOR);

        w.append("LOGCAT:");
        w.append(errorContent.getProperty(ReportField.LOGCAT));
    }
}
