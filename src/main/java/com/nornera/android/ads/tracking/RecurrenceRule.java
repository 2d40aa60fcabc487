package com.nornera.android.ads.tracking;

import com.nornera.android.core.internal.IsoDateFormat;
import com.nornera.android.core.util.ObjectConverter;

import java.security.InvalidParameterException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Class that represents the recurrence rule of a calendar event.
 */
public class RecurrenceRule
{
    private Date until;
    private String frequency;
    /**
     * Defaults to 1, and fromMap keeps this default when the map has no "interval" key.
     */
    private Integer interval = 1;
    private List<Date> exceptionDates;
    private List<Integer> daysInWeek;
    private List<Integer> daysInMonth;
    private List<Integer> daysInYear;
    private List<Integer> weeksInYear;
    private List<Integer> monthsInYear;
    
    /*package*/ static RecurrenceRule fromMap(Map<String, Object> properties)
    {
        RecurrenceRule recurrence = new RecurrenceRule();

        // Checks for the key rather than a null value, so an explicit "interval" entry replaces
        // the default of 1 with whatever the converter returns.
        if (properties.containsKey("interval"))
            recurrence.setInterval(ObjectConverter.toInteger(properties.get("interval")));

        recurrence.setUntil(ObjectConverter.toDate(properties.get("expires"), IsoDateFormat.getPatterns()));
        recurrence.setExceptionDates(ObjectConverter.toDateList(properties.get("exceptionDates"), IsoDateFormat.getPatterns()));

        String frequency = ObjectConverter.toText(properties.get("frequency"));
        if (frequency != null)
        {
            recurrence.setFrequency(frequency);
            switch (frequency)
            {
                case "weekly":
                    recurrence.setDaysInWeek(ObjectConverter.toIntegerList(properties.get("daysInWeek")));
                    break;
                case "monthly":
                    recurrence.setDaysInMonth(ObjectConverter.toIntegerList(properties.get("daysInMonth")));
                    // The map key "weeksInMonth" is stored through setWeeksInYear.
                    recurrence.setWeeksInYear(ObjectConverter.toIntegerList(properties.get("weeksInMonth")));
                    break;
                case "yearly":
                    recurrence.setDaysInYear(ObjectConverter.toIntegerList(properties.get("daysInYear")));
                    recurrence.setMonthsInYear(ObjectConverter.toIntegerList(properties.get("monthsInYear")));
                    break;
            }
        }

        return recurrence;
    }

    /**
     * Returns the date the recurrences stop.
     */
    public Date getUntil()
    {
        return until;
    }

    /**
     * Sets the date the recurrences stop.
     *
     * @param until The date.
     */
    public void setUntil(Date until)
    {
        this.until = until;
    }

    /**
     * Returns the frequency.
     */
    public String getFrequency()
    {
        return frequency;
    }

    /**
     * Sets the recurrence frequency. Valid values are 'daily', 'weekly', 'monthly' or 'yearly'.
     * If it is null the event does not recur.
     *
     * @param frequency The frequency.
     */
    public void setFrequency(String frequency)
    {
        // Null is accepted and means the rule does not recur. RecurrenceRuleFormatter then
        // produces no rule. Matching is exact and case-sensitive.
        if (frequency != null &&
            !frequency.equals("daily") &&
            !frequency.equals("weekly") &&
            !frequency.equals("monthly") &&
            !frequency.equals("yearly"))
        {
            throw new InvalidParameterException(
                    "Invalid parameter: " + frequency + ". " +
                    "Expected values: 'daily', 'weekly', 'monthly' or 'yearly'.");
        }

        this.frequency = frequency;
    }

    /**
     * Returns the interval rule.
     */
    public Integer getInterval()
    {
        return interval;
    }

    /**
     * Sets the interval for recurrence rule repetition. Default is 1.
     *
     * @param interval The interval.
     */
    public void setInterval(Integer interval)
    {
        this.interval = interval;
    }

    /**
     * Returns the specified date exceptions to the recurrence rule.
     */
    public List<Date> getExceptionDates()
    {
        return exceptionDates;
    }

    /**
     * Sets specific dates for exceptions to the recurrence rule.
     *
     * @param exceptionDates The list of dates.
     */
    public void setExceptionDates(List<Date> exceptionDates)
    {
        this.exceptionDates = exceptionDates;
    }

    /**
     * Returns the days of the week.
     */
    public List<Integer> getDaysInWeek()
    {
        return daysInWeek;
    }

    /**
     * Sets the days of the week which recurrences are scheduled to occur. Valid values are
     * integers from 0 (for Sunday) to 6 (for Saturday) or null.
     *
     * @param daysInWeek The array of integers.
     *
     */
    public void setDaysInWeek(List<Integer> daysInWeek)
    {
        // Each list setter below validates before assigning. A single null or out-of-range element
        // rejects the whole list and leaves the previous value in place. Null and empty lists are
        // accepted.
        if (daysInWeek != null) for (Integer value : daysInWeek)
        {
            if (value == null || value < 0 || value > 6)
            {
                throw new InvalidParameterException(
                        "Invalid parameter for dayInWeek: " + value + ". " +
                        "The valid values are [0..6].");
            }
        }

        this.daysInWeek = daysInWeek;
    }

    /**
     * Returns the days of the month.
     */
    public List<Integer> getDaysInMonth()
    {
        return daysInMonth;
    }

    /**
     * Sets the days of the month which recurrences are scheduled to occur. Valid values are
     * integers from -30 to 31 or null.
     *
     * @param daysInMonth The array of integers.
     *
     */
    public void setDaysInMonth(List<Integer> daysInMonth)
    {
        if (daysInMonth != null) for (Integer value : daysInMonth)
        {
            // The range runs from -30 to 31, not a symmetric -31 to 31.
            if (value == null || value < -30 || value > 31)
            {
                throw new InvalidParameterException(
                        "Invalid parameter for dayInMonth: " + value + ". " +
                        "The valid values are [-30..31].");
            }
        }

        this.daysInMonth = daysInMonth;
    }

    /**
     * Returns the days of the year.
     */
    public List<Integer> getDaysInYear()
    {
        return daysInYear;
    }

    /**
     * Sets the days of the year which recurrences are scheduled to occur. Valid values are
     * integers from -364 to 365 or null.
     *
     * @param daysInYear The array of integers.
     *
     */
    public void setDaysInYear(List<Integer> daysInYear)
    {
        if (daysInYear != null) for (Integer value : daysInYear)
        {
            // The range runs from -364 to 365, not a symmetric -365 to 365.
            if (value == null || value < -364 || value > 365)
            {
                throw new InvalidParameterException(
                        "Invalid parameter for dayInYear: " + value + ". " +
                        "The valid values are [-364..365].");
            }
        }

        this.daysInYear = daysInYear;
    }

    /**
     * Sets the weeks which recurrences are scheduled to occur. Valid values are
     * integers from -3 to 4 or null.
     *
     * @param weeksInYear The array of integers.
     */
    public void setWeeksInYear(List<Integer> weeksInYear)
    {
        if (weeksInYear != null) for (Integer value : weeksInYear)
        {
            if (value == null || value < -3 || value > 4)
            {
                throw new InvalidParameterException(
                        "Invalid parameter for weeksInYear: " + value + ". " +
                        "The valid values are [-3..4].");
            }
        }

        this.weeksInYear = weeksInYear;
    }

    /**
     * Returns the months of the year.
     */
    public List<Integer> getMonthsInYear()
    {
        return monthsInYear;
    }

    /**
     * Sets the months of the year which recurrences are scheduled to occur. Valid values are
     * integers from 1 to 12 or null.
     *
     * @param monthsInYear The array of integers.
     *
     */
    public void setMonthsInYear(List<Integer> monthsInYear)
    {
        if (monthsInYear != null) for (Integer value : monthsInYear)
        {
            // Calendar months are zero-based (JANUARY is 0, DECEMBER is 11), so adding 1 gives the
            // accepted range of 1 to 12.
            if (value == null || value < Calendar.JANUARY + 1 || value > Calendar.DECEMBER + 1)
            {
                throw new InvalidParameterException(
                        "Invalid parameter for monthInYear: " + value + ". " +
                        "The valid values are [1..12].");
            }
        }

        this.monthsInYear = monthsInYear;
    }

    /**
     * Lists are compared element by element in order, so [1, 3] and [3, 1] are different rules.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecurrenceRule that = (RecurrenceRule) o;

        if (until != null ? !until.equals(that.until) : that.until != null) return false;
        if (frequency != null ? !frequency.equals(that.frequency) : that.frequency != null)
            return false;
        if (interval != null ? !interval.equals(that.interval) : that.interval != null)
            return false;
        if (exceptionDates != null ? !exceptionDates.equals(that.exceptionDates) : that.exceptionDates != null)
            return false;
        if (daysInWeek != null ? !daysInWeek.equals(that.daysInWeek) : that.daysInWeek != null)
            return false;
        if (daysInMonth != null ? !daysInMonth.equals(that.daysInMonth) : that.daysInMonth != null)
            return false;
        if (daysInYear != null ? !daysInYear.equals(that.daysInYear) : that.daysInYear != null)
            return false;
        if (weeksInYear != null ? !weeksInYear.equals(that.weeksInYear) : that.weeksInYear != null)
            return false;
        return monthsInYear != null ? monthsInYear.equals(that.monthsInYear) : that.monthsInYear == null;
    }

    /**
     * Must cover the same fields as equals.
     */
    @Override
    public int hashCode()
    {
        int result = until != null ? until.hashCode() : 0;
        result = 31 * result + (frequency != null ? frequency.hashCode() : 0);
        result = 31 * result + (interval != null ? interval.hashCode() : 0);
        result = 31 * result + (exceptionDates != null ? exceptionDates.hashCode() : 0);
        result = 31 * result + (daysInWeek != null ? daysInWeek.hashCode() : 0);
        result = 31 * result + (daysInMonth != null ? daysInMonth.hashCode() : 0);
        result = 31 * result + (daysInYear != null ? daysInYear.hashCode() : 0);
        result = 31 * result + (weeksInYear != null ? weeksInYear.hashCode() : 0);
        result = 31 * result + (monthsInYear != null ? monthsInYear.hashCode() : 0);
        return result;
    }
}
