/*
 * Keeps the last location set and tells whether a new one matches it by value. Latitude,
 * longitude, accuracy, time and provider must all be equal, and null is handled on either side.
 */
package com.nornera.android.location.internal;

import android.location.Location;

public class LastLocationHolder
{

    private Location lastLocation;

    public void setLocation(Location location)
    {
        lastLocation = location;
    }

    public boolean isSameLocation(Location newLocation)
    {
        if(lastLocation == null && newLocation != null)
        {
            return false;
        }
        if(newLocation == null && lastLocation != null)
        {
            return false;
        }

        // Two nulls, or the same object, count as the same. Past this check both are non-null,
        // because the two checks above rule out exactly one of them being null.
        if(lastLocation == newLocation)
        {
            return true;
        }

        // Coordinates and accuracy are compared exactly, so 51.5 and 51.500001 count as different.
        if(lastLocation.getLatitude() != newLocation.getLatitude())
        {
            return false;
        }
        if(lastLocation.getLongitude() != newLocation.getLongitude())
        {
            return false;
        }
        if(lastLocation.getAccuracy() != newLocation.getAccuracy())
        {
            return false;
        }
        if(lastLocation.getTime() != newLocation.getTime())
        {
            return false;
        }
        // Providers are compared null-safely: both null match, and exactly one null does not.
        if(lastLocation.getProvider() != null)
        {
            return lastLocation.getProvider().equals(newLocation.getProvider());
        }
        else if(newLocation.getProvider() != null)
        {
            return false;
        }

        return true;
    }
}
