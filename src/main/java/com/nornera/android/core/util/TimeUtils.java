package com.nornera.android.core.util;

import android.os.SystemClock;

import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("all")
public final class TimeUtils
{

    private TimeUtils()
    {
    }

    public static int getCurrentHour()
    {
        int currentHour;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        return currentHour;
    }
    
    /**
     * Checks if a time has reset (returned to 0)
     * @param lastTime         Last system time.
     * @param currentTime      Current system time.
     * @return Whether or not the current time has reset.
     */
	public static boolean hasCurrentTimeReset(long lastTime, long currentTime)
    {
        // Only a decrease counts as a reset; equal values return false.
        return ((currentTime - lastTime) < 0);
    }

    /**
     * Checks if a time interval has been reached by comparing the elapsed time ellapsed and an interval.
     * @param lastTime         Elapsed time since last event.
     * @param currentTime      Current elapsed time.
     * @param interval         Interval to be attained.
     * @return Whether or not the time interval has been paced.
     */
	public static boolean hasElapsedEnoughTime(long lastTime, long currentTime, long interval)
    {
        // A lastTime of 0 means "never happened", so it always counts as enough time.
        return (lastTime == 0) || ((currentTime - lastTime) >= interval);
    }
	
	/**
	 * Returns the wall clock time in milliseconds corresponding to an elapsed time.
	 * @param elapsedTime         Current elapsed time.
	 * @return Time in milliseconds for elapsed time.
	 */
	public static long convertElapsedIntervalToDate(long elapsedTime)
	{
		long currentTime = System.currentTimeMillis();
		long elapsedTimeFromSetup = SystemClock.elapsedRealtime();
		
		// Adds the elapsed time to the wall-clock moment of boot. For example, now=10,000,
		// uptime=4,000 and elapsed=3,000 give 9,000.
		return currentTime - elapsedTimeFromSetup + elapsedTime;
	}
	
	/**
	 * Creates a calendar for a given hour and minute of the current day.
	 * @param hour           Hour to set.
	 * @param minutes        Minutes to set.
	 * @return Calendar containing hour and minutes.
	 */
	public static Calendar getCalendarForHour(int hour, int minutes)
	{
	    // The date stays today, in the default time zone; the hour and minutes are taken as given,
	    // and an out-of-range hour rolls over to another day because Calendar is lenient.
	    Calendar calendar = Calendar.getInstance();
	    
	    calendar.set(Calendar.HOUR_OF_DAY, hour);
	    calendar.set(Calendar.MINUTE, minutes);
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);
	    
	    return calendar;
	}
}
