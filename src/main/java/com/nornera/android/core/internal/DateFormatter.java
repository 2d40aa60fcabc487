/*
 * Formats dates as ISO 8601 with milliseconds and offset, and as UTC hour keys. SimpleDateFormat
 * is not thread-safe, so each pattern has two instances. formatWith uses one without locking on
 * the main thread and the other under the class lock on any other thread.
 */
package com.nornera.android.core.internal;

import android.annotation.SuppressLint;

import com.nornera.android.core.util.Validator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter
{
    private final static SimpleDateFormat hourFormat;
    private final static SimpleDateFormat hourFormatMainThread;
    public final static SimpleDateFormat datePattern;
    private final static SimpleDateFormat isoFormatMainThread;

    static
    {
        hourFormat = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);
        hourFormatMainThread = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);
        // This one is public, so outside callers can use it without the class lock.
        datePattern = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.ENGLISH);
        isoFormatMainThread = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.ENGLISH);

        // Only the hour formats are set to UTC. The ISO formats keep the default time zone.
        hourFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        hourFormatMainThread.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @SuppressLint("ObsoleteSdkInt")
    public static String formatIso8601(Date date)
    {
        String isoString = formatWith(date, datePattern, isoFormatMainThread);
        if (!Validator.isAboveOrEqualsToAndroid18())
        {
            // Inserts a colon into a trailing four-digit offset, so "...+0100" becomes
            // "...+01:00".
            return isoString.replaceAll("(\\d\\d)(\\d\\d)$", "$1:$2");
        }
        else
        {
            return isoString;
        }
    }

    public static String formatHour(long time)
    {
        Date date = new Date(time);
        // For example, time 0 gives "1970010100".
        return formatWith(date, hourFormat, hourFormatMainThread);
    }

    public long currentTime()
    {
        return System.currentTimeMillis();
    }

    public Date currentDate()
    {
        return new Date(currentTime());
    }

    /**
     * Formats date with the provided format and on main thread it will return the result using the mainThreadFormat
     */
    public static String formatWith(Date date, DateFormat format, DateFormat mainThreadFormat)
    {
        // All main-thread calls run one at a time on that thread, so the main-thread instance
        // needs no lock.
        if (Validator.isMainThread())
        {
            return mainThreadFormat.format(date);
        }
        else
        {
            synchronized (DateFormatter.class)
            {
                return format.format(date);
            }
        }
    }
}
