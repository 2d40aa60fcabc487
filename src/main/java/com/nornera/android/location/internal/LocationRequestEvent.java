/*
 * Payload that asks for location updates to start or stop for a LocationListener2. Because the
 * constructor is private, mode can only be 1 (from forStart) or 0 (from forStop).
 */
package com.nornera.android.location.internal;

import com.nornera.android.location.LocationEventPayload;

public class LocationRequestEvent implements LocationEventPayload
{
    private LocationListener2 listener;

    private int mode;

    private LocationRequestEvent(LocationListener2 listener, int mode)
    {
        this.listener = listener;
        this.mode = mode;
    }

    public static LocationRequestEvent forStart(LocationListener2 listener)
    {
        return new LocationRequestEvent(listener, 1);
    }

    public static LocationRequestEvent forStop(LocationListener2 listener)
    {
        return new LocationRequestEvent(listener, 0);
    }

    public LocationListener2 getListener()
    {
        return listener;
    }

    public int getMode()
    {
        return mode;
    }

}
