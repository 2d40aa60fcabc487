/*
 * Holds one fired geofence transition: the triggering location, which may be null, the transition
 * code, and the matching stored geofences. GeofenceController builds one per matching receiver and
 * one for the bus broadcast. Equality and hashing use all three fields with null-aware
 * comparisons, so wrappers built from equal inputs compare equal and hash alike.
 */
package com.nornera.android.location.internal;

import android.location.Location;

import com.nornera.android.location.LocationEventPayload;

import java.util.Collection;

/**
 * Container class for the fired event
 */
public class GeofencingEventWrapper implements LocationEventPayload
{

	private int transitionType;
	private Location triggeringLocation;
	private Collection<GeofenceData> triggeringGeofences;

	public GeofencingEventWrapper(Location location, int transitionType,
		Collection<GeofenceData> triggeringGeofences)
	{
		this.transitionType = transitionType;
		this.triggeringLocation = location;
		this.triggeringGeofences = triggeringGeofences;
	}

	public int getTransitionType()
	{
		return transitionType;
	}

	public Location getTriggeringLocation()
	{
		return triggeringLocation;
	}

	public Collection<GeofenceData> getTriggeringGeofences()
	{
		return triggeringGeofences;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;

		GeofencingEventWrapper that = (GeofencingEventWrapper) o;

		if(transitionType != that.transitionType) return false;
		if(triggeringLocation != null ? !triggeringLocation.equals(that.triggeringLocation) :
				that.triggeringLocation != null)
			return false;
		// Geofence equality uses the collection's own equals, which for the lists returned by
		// GeofenceDatabase depends on element order.
		return triggeringGeofences != null ? triggeringGeofences.equals(that.triggeringGeofences) :
				that.triggeringGeofences == null;

	}

	@Override
	public int hashCode()
	{
		int result = transitionType;
		// Combines fields with multiplier 31. For example, transition type 2 with a null location
		// and null geofences gives 2 × 31 × 31 = 1922.
		result = 31 * result + (triggeringLocation != null ? triggeringLocation.hashCode() : 0);
		result = 31 * result + (triggeringGeofences != null ? triggeringGeofences.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		return "GeofencingEventWrapper{" +
				"transitionType=" + transitionType +
				", triggeringLocation=" + triggeringLocation +
				", triggeringGeofences=" + triggeringGeofences +
				'}';
	}
}
