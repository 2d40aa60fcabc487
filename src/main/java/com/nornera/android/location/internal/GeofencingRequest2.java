/*
 * Request payload posted on the location host bus and handled by GeofenceController's request
 * listener. Event type 1 adds the geofences. Type 2 removes everything stored for the geofencing
 * listener's owner class when a listener is set, and otherwise the listed geofences. Requests are
 * built only through the nested builder.
 */
package com.nornera.android.location.internal;

import com.nornera.android.location.LocationEventPayload;
import com.nornera.android.location.ResultListener;

import java.util.Collection;

/**
 * Container class for the Geofence request event
 */
public class GeofencingRequest2 implements LocationEventPayload
{

	private int eventType;
	private ResultListener<GeofenceResult> requestListener;
	private ResultListener<GeofencingEventWrapper> geofencingListener;
	private Collection<GeofenceData> geofences;

	/**
	 * Reads the builder's values at build time, so later setter calls affect only requests built
	 * afterwards. The geofence collection itself is shared, not copied.
	 */
	private GeofencingRequest2(GeofencingRequestBuilder builder)
	{
		eventType = builder.eventType;
		requestListener = builder.requestListener;
		geofencingListener = builder.geofencingListener;
		geofences = builder.geofences;
	}

	public ResultListener<GeofencingEventWrapper> getGeofencingListener()
	{
		return geofencingListener;
	}

	public ResultListener<GeofenceResult> getRequestListener()
	{
		return requestListener;
	}

	public Collection<GeofenceData> getGeofences()
	{
		return geofences;
	}

	public int getEventType()
	{
		return eventType;
	}

	@Override
	public String toString()
	{
		return "GeofencingRequest{" +
				"mEventType=" + eventType +
				", mRequestListener=" + requestListener +
				", mGeofencingListener=" + geofencingListener +
				", mGeofences=" + geofences +
				'}';
	}

	/**
	 * Setters return the builder for chaining. Fields never set stay null, and eventType stays 0,
	 * a value GeofenceController ignores.
	 */
	public static class GeofencingRequestBuilder
	{
		private int eventType;
		private ResultListener<GeofenceResult> requestListener;
		private ResultListener<GeofencingEventWrapper> geofencingListener;
		private Collection<GeofenceData> geofences;

		public GeofencingRequest2 build()
		{
			return new GeofencingRequest2(this);
		}

		public GeofencingRequestBuilder setEventType(int mEventType)
		{
			this.eventType = mEventType;
			return this;
		}

		public GeofencingRequestBuilder setRequestListener(ResultListener<GeofenceResult> mRequestListener)
		{
			this.requestListener = mRequestListener;
			return this;
		}

		public GeofencingRequestBuilder setGeofencingListener(ResultListener<GeofencingEventWrapper> mGeofencingListener)
		{
			this.geofencingListener = mGeofencingListener;
			return this;
		}

		public GeofencingRequestBuilder setGeofences(Collection<GeofenceData> mGeofences)
		{
			this.geofences = mGeofences;
			return this;
		}
	}
}
