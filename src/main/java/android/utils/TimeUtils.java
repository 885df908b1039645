/*
 * Reports whether the current local date, read from a freshly set Time, has passed a fixed cutoff.
 */
package android.utils;

import android.text.format.Time;

public final class TimeUtils {

    public static boolean isLaterThanCutoff(){
        Time now = new Time();
        now.setToNow();
        int year = now.year;
        // Time months run 0 to 11, so adding one gives 1 to 12.
        int month = now.month + 1;
        int day = now.monthDay;
        // true from 2014-11-06 on
        if (year > 2014 || month >= 11 && !(month == 11 && day <= 5)) {
            return true;
        }
        return false;
    }
}
