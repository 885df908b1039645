/*
 * Turns millisecond durations and past timestamps into short display strings. formatDuration
 * builds clock-style text, and formatTimestamp picks a relative phrase from string resources or
 * returns null when none applies.
 */
package com.valvirex.android.utils;

import android.content.Context;
import android.content.res.Resources;

import com.valvirex.android.R;

import java.util.Calendar;

public final class Formatter {
	private static final int MINUTE = 1000 * 60;
	private static final int HOUR = MINUTE * 60;
	private static final int FIVE_MINS = 1000 * 60 * 5;
	
	private Formatter(){}
	
	/**
	 * For 3725000 ms: sec is 3725, minute60 is 62, hour 1, minute 2, second 5, giving "01:02:05".
	 * For 65000 ms the result is "01:05", since the hour field appears only when non-zero.
	 */
	public static String formatDuration(long duration) {
        final int sec = Long.valueOf(duration).intValue() / 1000;
        final int minute60 = sec / 60;
        final int hour = minute60 / 60;
        
        final int second = sec % 60;
        final int minute = minute60 % 60;
 
        final StringBuffer result = new StringBuffer();
        
        if (hour > 0) {
        	
            result.append(hour < 10 ? "0" + hour : hour);
            result.append(":");
            
        }
        
        result.append(minute < 10 ? "0" + minute : minute);
        result.append(":");
        
        result.append(second < 10 ? "0" + second : second);
        
        return result.toString();
        
    }
	
	public static String formatTimestamp(Context context, long timestamp, boolean shortText) {
		
		final long now = System.currentTimeMillis();
		
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		
		int nowYear = today.get(Calendar.YEAR);
		int nowMonth = today.get(Calendar.MONTH);
		int nowDay = today.get(Calendar.DAY_OF_MONTH);
		
		Calendar past = Calendar.getInstance();
		past.setTimeInMillis(timestamp);
		
		int pastYear = past.get(Calendar.YEAR);
		int pastMonth = past.get(Calendar.MONTH);
		int pastDay = past.get(Calendar.DAY_OF_MONTH);
 		
		// Only timestamps in the current year and month get a phrase, so the last day of the
		// previous month yields null rather than yesterday.
		if (nowYear != pastYear) return null;
		if (nowMonth != pastMonth) return null;
		
		int dayDifference = nowDay - pastDay;
		
		long timeDifference = now - timestamp;
		
		
		Resources res = context.getResources();
		
		// if the time difference is TOO small, return the "moment ago" text
		if (timeDifference < FIVE_MINS && shortText) {
			
			// Short mode answers this for any difference under five minutes, including across
			// midnight and for future timestamps, before the day check runs.
			return res.getString(R.string.vod_list_item_moment_ago);
			
		} 
		// same day
		else if (dayDifference == 0) {
			
			// within one hour
			if (timeDifference < HOUR) {
				
				if (timeDifference >= MINUTE) {
					
					// Integer division truncates: 150000 ms gives 2.
					return res.getString(R.string.vod_list_item_minutes_ago, timeDifference / MINUTE);
					
				} else {
					
					return res.getString(R.string.vod_list_item_moment_ago);
				}
				
			// more than one hour
			} else {
				
				// 5400000 ms truncates to 1 hour.
				return res.getString(R.string.vod_list_item_hours_ago, timeDifference / HOUR);
				
			}
		
		// difference is one day
		} else if (dayDifference == 1) {
			
			// Day difference compares calendar dates, not elapsed time, so a minute after midnight
			// against late last night is already yesterday.
			return res.getString(R.string.vod_list_item_yesterday);
			
		// difference is two days
		} else if (dayDifference == 2) {
			
			return res.getString(R.string.vod_list_item__day_before_yesterday);
			
		}
		
		return null;
		
	}
}
