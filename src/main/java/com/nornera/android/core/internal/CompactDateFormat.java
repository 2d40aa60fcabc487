package com.nornera.android.core.internal;

import com.nornera.android.core.util.ObjectConverter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Provides compact date and time string formatting and parsing by using
 * {@link SimpleDateFormat} with compact patterns.
 */
public final class CompactDateFormat
{
	private static final String datePattern = "yyyyMMdd";

	private static final String dateTimePattern = "yyyyMMdd'T'HHmmssZ";

	/**
	 * A new array is built on each call, so callers may modify it freely.
	 */
	public static String[] getPatterns()
	{
		return new String[]{datePattern, dateTimePattern};
	}

	/**
	 * @param date a date object
	 * @return the date in yyyyMMdd
	 * @see #datePattern
	 */
	public static String formatDate(Date date)
	{
		// A fresh instance per call, in the device default time zone, so no instance is shared
		// between threads.
		return new SimpleDateFormat(datePattern, Locale.ENGLISH).format(date);
	}

	/**
	 * @param date a date object
	 * @return the date in yyyyMMdd'T'HHmmssZ
	 * @see #dateTimePattern
	 */
	public static String formatDateTime(Date date)
	{
		return new SimpleDateFormat(dateTimePattern, Locale.ENGLISH).format(date);
	}

	public static Date parseDate(String formattedDate)
	{
		// Hands both patterns to ObjectConverter.parseDate.
		return ObjectConverter.parseDate(formattedDate, getPatterns());
	}
}
