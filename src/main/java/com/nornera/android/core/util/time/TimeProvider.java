package com.nornera.android.core.util.time;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Provide a time reference. Uses a combination of server time and system time to handle incorrect clocks
 */
public class TimeProvider
{
    // Max offset to use server time instead of system time
    private static final long defaultIntervalMillis = TimeUnit.MINUTES.toMillis(3);

    /**
     * A single shared instance is created on first use; if two threads race, compareAndSet keeps
     * only one, and both callers return that stored instance.
     */
    private static final AtomicReference<TimeProvider> instance = new AtomicReference<>();

    public static TimeProvider getInstance()
    {
        TimeProvider value = instance.get();

        if(value == null)
        {
            instance.compareAndSet(null, new TimeProvider());
            value = instance.get();
        }
        return value;
    }

    // Offset between server time and system time
    private long timeOffset;

    private TimeProvider()
    {
    }

    /**
     * Sets the global offset between server and system time
     * @param realTime Real time received from server
     * @param requestElapsedTime Elapsed time taken by request
     */
    public void setTimeInterval(long realTime, long requestElapsedTime)
    {
        // Both values must be positive. Otherwise the offset becomes exactly the 3-minute
        // threshold, which the readers below treat as no offset, so system time is used.
        if(realTime > 0 && requestElapsedTime > 0)
        {
            // The offset is the adjusted server time minus the current system time.
            this.timeOffset = realTime - requestElapsedTime - System.currentTimeMillis();
        }
        else
        {
            this.timeOffset = defaultIntervalMillis;
        }
    }

    /**
     * Get the current server time equivilent representation considering the difference from system time
     *
     * @return the current time
     */
    public long currentTimeMillis()
    {
        // If there is no significant time offset on device, consider system time
        boolean noOffset = Math.abs(timeOffset) <= defaultIntervalMillis;
        // Offsets within ±180000 ms are ignored.
        return noOffset ? System.currentTimeMillis() : System.currentTimeMillis() + timeOffset;
    }

    /**
     * Convert event time from any time stamp to a real world time representation
     * @param timestamp Time elapsed between event and current offset
     * @return Real unix time
     */
    public long getRealTimeMillis(long timestamp)
    {
        // If there is a significant time offset on device, consider the calculated real time
        boolean hasOffset = Math.abs(timeOffset) > defaultIntervalMillis;
        // This uses the same threshold as currentTimeMillis(); within it, the timestamp is
        // returned unchanged.
        return hasOffset ? timestamp + timeOffset : timestamp;
    }
}
