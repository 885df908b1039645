/*
 * Formats millisecond durations as clock-style text, and converts between epoch milliseconds, Date
 * and String using SimpleDateFormat patterns supplied by the caller. Each call builds a new
 * formatter with the default locale and time zone.
 */
package com.valvirex.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * 将毫秒时长格式化为 mm:ss 或 HH:mm:ss
     *
     * @param time 毫秒
     * @return 格式化后的时长
     */
    public static String formatTime(long time) {
        String formatString = "";
        // Despite its name, millisByHour holds 3600, the number of seconds in an hour, because
        // total is counted in seconds.
        final long millisByHour = 60 * 60;
        // Fractions of a second are dropped: 3725000 ms becomes 3725 s, which is 1 hour, 2 minutes
        // and 5 seconds, formatted "01:02:05". Likewise 65000 ms gives "01:05".
        long total = time / 1000;
        int hour = (int) (total / millisByHour);
        int minute = (int) ((total % millisByHour) / 60);
        int second = (int) (total % 60);

        // Hours appear only when non-zero and are not wrapped at 24, so 100 hours prints
        // "100:00:00".
        if (hour == 0) {
            if (minute < 10) {
                if (second < 10) {
                    formatString = "0" + (minute) + ":0" + second;
                } else {
                    formatString = "0" + (minute) + ":" + second;
                }
            } else {
                if (second < 10) {
                    formatString = (minute) + ":0" + second;
                } else {
                    formatString = (minute) + ":" + second;
                }
            }
        } else {
            if (hour < 10) {
                if (minute < 10) {
                    if (second < 10) {
                        formatString = "0" + (hour) + ":0" + minute + ":0" + second;
                    } else {
                        formatString = "0" + (hour) + ":0" + minute + ":" + second;
                    }
                } else {
                    if (second < 10) {
                        formatString = "0" + (hour) + ":" + (minute) + ":0" + second;
                    } else {
                        formatString = "0" + (hour) + ":" + (minute) + ":" + second;
                    }
                }

            } else {
                if (minute < 10) {
                    if (second < 10) {
                        formatString = (hour) + ":0" + minute + ":0" + second;
                    } else {
                        formatString = (hour) + ":0" + minute + ":" + second;
                    }
                } else {
                    if (second < 10) {
                        formatString = (hour) + ":" + (minute) + ":0" + second;
                    } else {
                        formatString = (hour) + ":" + (minute) + ":" + second;
                    }
                }
            }
        }
        return formatString;
    }

    /**
     * long型转string型 必须使用此方法
     */
    public static String longToString(long longTime, String formatType) throws ParseException {
        // Passing through longToDate first truncates the time to the pattern's precision, and the
        // result is then formatted again.
        Date date = longToDate(longTime, formatType); // long类型转成Date类型
        return dateToString(date,formatType);
    }

    /**
     * String类型转Date类型
     */
    public static Date stringToDate(String strTime, String formatType) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        // parse reads from the start of the text and throws ParseException when no date can be
        // read there; the default formatter is lenient.
        return formatter.parse(strTime);
    }

    /**
     * long类型转Date类型
     */
    public static Date longToDate(long time, String formatType) throws ParseException {
        Date date = new Date(time);
        // Formatting and then reparsing drops everything the pattern omits, so with "yyyy-MM-dd"
        // the result is midnight of that day in the default time zone.
        String dateStr = dateToString(date, formatType);
        return stringToDate(dateStr, formatType);
    }


    /**
     * Date类型转String类型
     */
    public static String dateToString(Date data, String formatType) {
        return new SimpleDateFormat(formatType).format(data);
    }

}
