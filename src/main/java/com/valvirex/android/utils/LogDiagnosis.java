/*
 * Scans a text file line by line, passes each line containing the marker [DX_LOG] to a
 * LogDxProgress callback, then signals the end.
 */
package com.valvirex.android.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogDiagnosis {

    public static final String CharEncoding = "UTF-8";

    /**
     * The brackets are escaped so the regex matches them literally instead of as a character
     * class.
     */
    public static final String LOG_PATTERN = "\\[DX_LOG\\]";

    public static void filterLog(String fileName, final LogDxProgress progress) {

        // With a null argument the method returns without calling progress at all.
        if (fileName == null || progress == null) {
            return;
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(fileName));
            String temp = null;
            Pattern p = Pattern.compile(LOG_PATTERN);
            while ((temp = br.readLine()) != null) {
                Matcher m = p.matcher(temp);
                if (m.find()) {
                    progress.onProgress(temp, false);
                }
            }
            // The end call carries an empty log and comes exactly once, whether the scan finished
            // or an exception stopped it partway.
            progress.onProgress("", true);
        } catch (Exception e1) {
            // Skip exception
            progress.onProgress("", true);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e2) {
                // Skip exception
            }
        }

    }

    public interface LogDxProgress {

        void onProgress(String log, boolean isEnd);
    }

}
