package com.nornera.android.location.internal;

import android.location.Location;

import com.nornera.android.location.LocationModule;
import com.nornera.android.location.LocationStatus;
import com.nornera.android.location.ModuleListener;

/**
 * Adapts a LocationEvent into onLocation with its passive flag.
 */
public abstract class LocationListener2 extends ModuleListener<LocationEvent>
{
    public LocationListener2(LocationModule module)
    {
        super(module);
    }

    @Override
    public void onEvent(LocationEvent event)
    {
        onLocation(event.getLocation(), event.isPassive());
    }

    @Override
    public void handleStatus(LocationStatus status)
    {
        onStatus(status);
    }

    /**
     * Invoked when the current location is available
     * @param location The current location
     * @param isPassive Indicates if the event was triggered by a passive listener.
     */
    public abstract void onLocation(Location location, boolean isPassive);

    /**
     * Invoked when an error occurs while requesting the location.
     *
     * @param status the {@link LocationStatus} that details the occurred error
     * @see LocationStatus
     */
    public abstract void onStatus(LocationStatus status);
}
