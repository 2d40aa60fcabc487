/*
 * Payload carrying a location and whether it came from a passive listener.
 * LocationListener2.onEvent unpacks these two values into onLocation.
 */
package com.nornera.android.location.internal;

import android.location.Location;

import com.nornera.android.location.LocationEventPayload;

public class LocationEvent implements LocationEventPayload
{
    private Location location;

    private boolean passive;

    public LocationEvent(Location location, boolean passive)
    {
        this.location = location;
        this.passive = passive;
    }

    public Location getLocation()
    {
        return location;
    }

    public boolean isPassive()
    {
        return passive;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocationEvent that = (LocationEvent) o;

        // Events are equal only when both the passive flag and the location match.
        if (passive != that.passive) return false;
        return location != null ? location.equals(that.location) : that.location == null;
    }

    @Override
    public int hashCode()
    {
        int result = location != null ? location.hashCode() : 0;
        // Example: a location hash of h gives 31·h + 1 when passive and 31·h when not, so the flag
        // always changes the hash.
        result = 31 * result + (passive ? 1 : 0);
        return result;
    }
}
