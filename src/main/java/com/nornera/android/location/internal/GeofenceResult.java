/*
 * Payload delivered to a request listener: the event type (1 after an add, 2 after a remove, as
 * set in GeofenceController) plus the affected geofences.
 */
package com.nornera.android.location.internal;

import com.nornera.android.location.LocationEventPayload;

import java.util.Collection;

/**
 * Container class for the request result
 */
public class GeofenceResult implements LocationEventPayload
{

	private int eventType;
	private Collection<GeofenceData> geofences;

	public GeofenceResult(int eventType, Collection<GeofenceData> geofences)
	{
		this.eventType = eventType;
		this.geofences = geofences;
	}

	public Collection<GeofenceData> getGeofences()
	{
		return geofences;
	}
}
