package app.ui;

import android.content.Context;

import app.core.AppPrefs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helper class for date-string format and convert
 * 
 */
public abstract class DateUtil {

	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * Format date to string
	 * 
	 * @param date
	 * @return Date string in the given pattern
	 */
	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		DateFormat dateFormat = new SimpleDateFormat(pattern,
				Locale.getDefault());
		return dateFormat.format(date);
	}

	/**
	 * @param span
	 * 			milliseconds
	 * @return
	 *   "HH:mm:ss" or "DdHH:mm:ss"
	 */
	public static String formatDuration(long span) {
		// The sub-second part is truncated. For example, 190086000 ms gives "2d04:48:06"; a span
		// under one day gives "HH:mm:ss".
		span = span / 1000;
		int second = (int) (span % 60);
		int minute = (int) (span / 60%60);
		int hour = (int) (span / 60 / 60%24);
		int day = (int) (span / 60 / 60 / 24);
		if (day == 0) {
			// Locale.ENGLISH keeps the digits ASCII whatever the device locale.
			return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
		} else {
			// 2d06:08:06
			return String.format(Locale.ENGLISH, "%dd%02d:%02d:%02d", day, hour, minute, second);
		}

	}

	public static long daysSinceFirstRun(Context ctx) {
		long firstRunTime = new AppPrefs(ctx).getFirstLoginTime().get();
		// Whole days, truncated. 24*3600*1000 is 86,400,000, which fits in an int.
		return (System.currentTimeMillis() - firstRunTime) / (24 * 3600 * 1000);
	}
}
