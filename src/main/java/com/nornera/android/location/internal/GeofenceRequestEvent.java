/*
 * Request payload that the host delivers to GeofenceManager's subscriber. Type 1 adds the
 * geofences and type 2 removes them, and the listener receives the outcome. For a removal, null
 * geofences means remove everything.
 */
package com.nornera.android.location.internal;

import com.nornera.android.location.LocationEventPayload;
import com.nornera.android.location.ResultListener;

import java.util.Collection;

public class GeofenceRequestEvent implements LocationEventPayload
{

    private Collection<GeofenceData> geofences;
    private ResultListener<GeofenceResultEvent> listener;
    private int type;

    public GeofenceRequestEvent(int type,
                                Collection<GeofenceData> geofences,
                                ResultListener<GeofenceResultEvent> listener)
    {
        this.type = type;
        this.listener = listener;
        this.geofences = geofences;
    }

    public ResultListener<GeofenceResultEvent> getCallback()
    {
        return listener;
    }

    public Collection<GeofenceData> getGeofences()
    {
        return geofences;
    }

    public int getType()
    {
        return type;
    }
}
