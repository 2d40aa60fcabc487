package com.nornera.android.core.internal;

import com.nornera.android.core.util.ObjectConverter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Provides ISO 8601 date and time string formatting and parsing by using {@link
 * SimpleDateFormat}
 */
public class IsoDateFormat
{
	private static final String datePattern = "yyyy-MM-dd";

	/**
	 * Unlike DateFormatter.formatIso8601, nothing here rewrites the offset on older Android
	 * versions.
	 */
	private static final String dateTimePattern = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

	/**
	 * Used only for parsing; no formatter writes this minute-precision form.
	 */
	private static final String dateTimeMinutePattern = "yyyy-MM-dd'T'HH:mmZZZZZ";

	public static String[] getPatterns()
	{
		return new String[]{datePattern, dateTimePattern, dateTimeMinutePattern};
	}

	/**
	 * @param date a date object
	 * @return the date in ISO 8601 format (yyyy-MM-dd)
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
	 * @return the date in ISO 8601 format (yyyy-MM-dd'T'HH:mm:ssZZZZZ)
	 * @see #dateTimePattern
	 */
	public static String formatDateTime(Date date)
	{
		return new SimpleDateFormat(dateTimePattern, Locale.ENGLISH).format(date);
	}

	public static Date parseDate(String formattedDate)
	{
		// Hands all three patterns to ObjectConverter.parseDate.
		return ObjectConverter.parseDate(formattedDate, getPatterns());
	}
}
