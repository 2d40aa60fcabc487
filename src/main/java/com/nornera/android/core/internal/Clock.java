package com.nornera.android.core.internal;

/**
 *  Interface for clocks that are (or can be) synchronized with the server time.
 */
public interface Clock {

    /**
     * Records a server timestamp in milliseconds that getCurrentTime may prefer over the device
     * clock.
     */
    void setServerTime(long timeInMillis);

    long getCurrentTime();

    String getTimeZoneId();
}
