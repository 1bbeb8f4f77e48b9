/*
 * Converts between year, month and day numbers and "yyyy-MM-dd" text, using the default time zone.
 */
package com.galsavio.yeedriving.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

// dates of lessons are "yyyy-MM-dd"; months count from 1
public class DateTimeUtil {

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	public static int getDaysInMonth(int year, int monthOfYear) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar months count from 0, hence the minus one: (2016, 2) sets February and returns
		// 29.
		c.set(year, monthOfYear - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static String getDateString(int year, int monthOfYear, int dayOfMonth) {
		// Month and day are zero padded: (2015, 3, 7) gives "2015-03-07".
		return String.format("%d-%02d-%02d", year, monthOfYear, dayOfMonth);
	}

	// null when the text is no date
	public static Date getDateByString(String date) {
		try {
			return new SimpleDateFormat(DATE_PATTERN).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int getDayInInt(String date) {
		Calendar c = Calendar.getInstance();
		// Text that doesn't parse yields null here, and setTime then throws NullPointerException.
		c.setTime(getDateByString(date));
		return c.get(Calendar.DAY_OF_MONTH);
	}
}
