/*
 * Payload passed to a ResultListener after a geofence request succeeds; it holds the request type
 * (1 add, 2 remove) and that request's geofences.
 */
package com.nornera.android.location.internal;

import com.nornera.android.location.LocationEventPayload;

import java.util.Collection;

public class GeofenceResultEvent implements LocationEventPayload
{

    private Collection<GeofenceData> geofences;
    private int type;

    public GeofenceResultEvent(int type, Collection<GeofenceData> geofences)
    {
        this.type = type;
        this.geofences = geofences;
    }
}
