/*
 * Wraps a WifiScanResultsListener as a location event payload. Two wrappers are equal when their
 * listeners are equal, so hash-based collections treat wrappers of the same listener as one entry.
 */
package com.nornera.android.location.internal;

import com.nornera.android.location.LocationEventPayload;

public class ListenerEvent implements LocationEventPayload
{

    private WifiScanResultsListener listener;

    private ListenerEvent(WifiScanResultsListener listener)
    {
        this.listener = listener;
    }

    public static ListenerEvent of(WifiScanResultsListener listener)
    {
        return new ListenerEvent(listener);
    }

    public WifiScanResultsListener getListener()
    {
        return listener;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ListenerEvent that = (ListenerEvent) o;

        // A null listener equals only another wrapper with a null listener, and it hashes to 0.
        return listener != null ? listener.equals(that.listener) : that.listener == null;
    }

    @Override
    public int hashCode()
    {
        return listener != null ? listener.hashCode() : 0;
    }
}
