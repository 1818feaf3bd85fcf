package com.torvivex.client.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Day comparisons. A time is epoch milliseconds as text, or a date "yyyy-MM-dd[ HH:mm[:ss]]";
 * anything unreadable gives false.
 */
public class TimeUtil {

	/** True when the time falls within today. */
	public static boolean isToday(String time) {
		long t = parse(time);
		// Today runs from local midnight up to, but not including, the next midnight, in the
		// device's default time zone.
		return t >= 0 && t >= startOfToday() && t < startOfToday() + 24L * 3600 * 1000;
	}

	/** True when the time is today or earlier (e.g. an ad that has begun). */
	public static boolean isBeforeToday(String time) {
		long t = parse(time);
		// Any earlier day also passes; only times from tomorrow on fail.
		return t >= 0 && t < startOfToday() + 24L * 3600 * 1000;
	}

	/** True when the time is today or later (e.g. an ad that has not ended). */
	public static boolean isAfterToday(String time) {
		long t = parse(time);
		return t >= 0 && t >= startOfToday();
	}

	private static long startOfToday() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static long parse(String time) {
		if (time == null) {
			return -1;
		}
		time = time.trim();
		// Nine or more digits are read as epoch milliseconds; a date never matches because of its
		// dashes.
		if (time.matches("\\d{9,}")) {
			return Long.parseLong(time);
		}
		// Longest pattern first: SimpleDateFormat.parse ignores trailing text, so "yyyy-MM-dd"
		// would also accept a full date-time and drop its time.
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String p : patterns) {
			try {
				return new SimpleDateFormat(p, Locale.US).parse(time).getTime();
			} catch (Exception e) {
			}
		}
		return -1;
	}
}
