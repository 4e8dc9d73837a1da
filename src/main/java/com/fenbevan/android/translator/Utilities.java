/*
 * Small static helpers: an empty-string test, an error report to Flurry, and date strings in a
 * fixed month-day-year form, counted back from today in the device's time zone.
 */
package com.fenbevan.android.translator;

import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utilities {

	/**
	 * The same format as Word's dates, which are database keys and URL parameters.
	 */
	private static final String DATE_FORMAT = "MM-dd-yyyy";

	public static boolean isEmpty(String text) {
		// Null counts as empty. A string of spaces does not.
		return text == null || text.length() == 0;
	}

	public static void logExceptionToFlurry(String errorId, String message, Exception e) {
		FlurryAgent.onError(errorId, message, e);
	}

	/**
	 * The last count dates, today first.
	 */
	public static String[] getDatesList(int count) {
		String[] dates = new String[count];
		for (int i = 0; i < count; i++) {
			// The value is negated so that index i is i days back. With count 3 the result is
			// today, yesterday and the day before.
			dates[i] = getDateNDaysAgoString(-i);
		}
		return dates;
	}

	/**
	 * Today moved by days, so 0 is today and -1 yesterday.
	 */
	public static String getDateNDaysAgoString(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, days);
		// Locale.US keeps the digits and form fixed whatever the device locale.
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime());
	}
}
