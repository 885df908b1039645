/*
 * Compares two calendars by closeness in time or by calendar date. The date checks render each
 * instant as a java.sql.Date string, yyyy-mm-dd in the default time zone, and compare the texts.
 */
package com.valvirex.android.utils;

import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class GregorianUtil {

    // five minutes
    private static final long FIVE_MINUTES = 1000 * 60 * 5;

    /**
     * Argument order does not matter, and a gap of exactly five minutes still counts.
     */
    public static boolean isMomentAgo(GregorianCalendar a, GregorianCalendar b) {
        long difference = a.getTimeInMillis() - b.getTimeInMillis();
        return Math.abs(difference) <= FIVE_MINUTES;
    }

    private static boolean compire(String a, String b) {

        if (a == null || b == null) return false;

        return a.equals(b);

    }

    public static boolean isSameDay(GregorianCalendar a, GregorianCalendar b) {
        return compire(new Date(a.getTime().getTime()).toString(),
                new Date(b.getTime().getTime()).toString());
    }

    /**
     * True when a's date equals the date one day before b, that is, when b falls on the day after
     * a.
     */
    public static boolean isTomorrow(GregorianCalendar a, GregorianCalendar b) {

       return compire(new Date(a.getTime().getTime()).toString(),
                    new Date(new GregorianCalendar() {{
                        setTimeInMillis(b.getTimeInMillis());
                        add(Calendar.DAY_OF_MONTH, -1);
                    }}.getTime().getTime()).toString());
    }

    /**
     * True when a's date equals the date one day after b.
     */
    public static boolean isYesterday(GregorianCalendar a, GregorianCalendar b) {

        return compire(new Date(a.getTime().getTime()).toString(),
                    new Date(new GregorianCalendar() {{
                        setTimeInMillis(b.getTimeInMillis());
                        add(Calendar.DAY_OF_MONTH, +1);
                    }}.getTime().getTime()).toString());
    }

}
