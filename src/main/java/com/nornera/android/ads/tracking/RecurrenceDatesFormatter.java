/*
 * Joins a rule's exception dates as compact date-times, each followed by a comma, so two dates
 * give "A,B,". A null or empty list returns null rather than an empty string.
 */
package com.nornera.android.ads.tracking;

import android.support.annotation.NonNull;

import com.nornera.android.core.internal.CompactDateFormat;

import java.util.Date;

public class RecurrenceDatesFormatter
{
    public static String formatExceptionDates(@NonNull RecurrenceRule recurrenceRule)
    {
        if (recurrenceRule.getExceptionDates() == null || recurrenceRule.getExceptionDates().isEmpty())
            return null;

        StringBuilder sb = new StringBuilder();

        for (Date exceptionDate : recurrenceRule.getExceptionDates())
        {
            sb.append(CompactDateFormat.formatDateTime(exceptionDate)).append(",");
        }

        return sb.toString();
    }
}
