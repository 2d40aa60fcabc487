/*
 * Turns a RecurrenceRule into an RRULE-style string made of KEY=value; pairs. toRRule maps the
 * frequency first, and a null or unknown frequency makes the whole result null. The parts are then
 * appended in a fixed order, any null part is skipped, and each list becomes comma-terminated
 * values produced by its own converter. Example: weekly, interval 2, days [1,3] gives
 * "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE,;".
 */
package com.nornera.android.ads.tracking;

import com.nornera.android.core.internal.CompactDateFormat;

import java.util.Date;
import java.util.List;

public final class RecurrenceRuleFormatter
{
    public static String toRRule(RecurrenceRule rule)
    {
        String freq = RecurrenceRuleFormatter.toFrequency(rule.getFrequency());
        if (freq == null)
        {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        appendPart(sb, "FREQ", freq);
        appendPart(sb, "UNTIL", formatUntil(rule.getUntil()));
        // The Integer is appended through toString, so the default interval of 1 yields
        // INTERVAL=1; and only a null interval is left out.
        appendPart(sb, "INTERVAL", rule.getInterval());
        appendPart(sb, "BYDAY", formatDaysInWeek(rule.getDaysInWeek()));
        appendPart(sb, "BYMONTHYDAY", formatDaysInMonth(rule.getDaysInMonth()));
        appendPart(sb, "BYYEARDAY", formatDaysInYear(rule.getDaysInYear()));
        appendPart(sb, "BYMONTH", formatMonths(rule.getMonthsInYear()));

        return sb.toString();
    }

    /**
     * Matching is exact and case-sensitive, so "Weekly" maps to null.
     */
    private static String toFrequency(String input)
    {
        if (input == null)
        {
            return null;
        }

        switch (input)
        {
            case "daily":
                return "DAILY";

            case "weekly":
                return "WEEKLY";

            case "monthly":
                return "MONTHLY";

            case "yearly":
                return "YEARLY";

            default:
                return null;
        }
    }

    private static String formatUntil(Date value)
    {
        if(null == value)
            return null;

        return CompactDateFormat.formatDateTime(value);
    }

    private static String formatDaysInWeek(List<Integer> daysInWeek)
    {
        // A null or empty list returns null, which drops the whole BYDAY part instead of writing
        // an empty value.
        if(null == daysInWeek || daysInWeek.isEmpty())
            return null;

        StringBuilder sb = new StringBuilder();
        for(Integer dayInWeek : daysInWeek)
        {
            // Maps 0 to SU through 6 to SA, following the range that setDaysInWeek enforces.
            sb.append(toWeekdayCode(dayInWeek)).append(",");
        }
        return sb.toString();
    }

    private static String formatDaysInMonth(List<Integer> daysInMonth)
    {
        if(null == daysInMonth || daysInMonth.isEmpty())
            return null;

        StringBuilder sb = new StringBuilder();
        for(Integer dayInMonth : daysInMonth)
        {
            sb.append(toMonthDayIndex(dayInMonth)).append(",");
        }
        return sb.toString();
    }

    private static String formatDaysInYear(List<Integer> daysInYear)
    {
        if(null == daysInYear || daysInYear.isEmpty())
            return null;

        StringBuilder sb = new StringBuilder();
        for(Integer dayInYear : daysInYear)
        {
            sb.append(toYearDayIndex(dayInYear)).append(",");
        }
        return sb.toString();
    }

    private static String formatMonths(List<Integer> monthsInYear)
    {
        if(null == monthsInYear || monthsInYear.isEmpty())
            return null;

        StringBuilder sb = new StringBuilder();
        for(Integer month : monthsInYear)
        {
            // Months are written unchanged, 1 through 12.
            sb.append(month.intValue()).append(",");
        }
        return sb.toString();
    }

    /**
     * Leaving out null values keeps parts that are not set from appearing at all.
     */
    private static StringBuilder appendPart(StringBuilder sb, String part, Object value)
    {
        if (value == null) return sb;

        sb.append(part).append("=").append(value).append(";");

        return sb;
    }

    private static String toWeekdayCode(int dayOfWeek)
    {
        switch (dayOfWeek)
        {
            case 0:
                return "SU";
            case 1:
                return "MO";
            case 2:
                return "TU";
            case 3:
                return "WE";
            case 4:
                return "TH";
            case 5:
                return "FR";
            case 6:
                return "SA";
            default:
                return null;
        }
    }


    /**
     * Examples: 15 stays 15, 0 becomes -1, and -30 becomes -31.
     */
    private static int toMonthDayIndex(int dayMonth)
    {
        // Non-positive days are shifted down by one
        if(dayMonth <= 0)
        {
            return dayMonth - 1;
        }
        else
        {
            return dayMonth;
        }
    }

    /**
     * Examples: 59 stays 59, 60 becomes 61, 0 becomes -1, -304 becomes -305, and -305 becomes
     * -307.
     */
    private static int toYearDayIndex(int dayYear)
    {
        // Non-positive days are shifted down (twice from -305 on), days from 60 on are shifted up
        if(dayYear <= 0)
        {
            int shifted = dayYear - 1;
            if (dayYear <= -305)
            {
                return shifted - 1;
            }
            return shifted;
        }
        else if(dayYear >= 60)
        {
            return dayYear + 1;
        }
        else
        {
            return dayYear;
        }
    }
}
