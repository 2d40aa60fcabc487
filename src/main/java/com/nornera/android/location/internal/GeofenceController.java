/*
 * Adds and removes geofences on request and routes fired geofence events to the listeners that
 * asked for them. Requests arrive on the host bus as GeofencingRequest2, where type 1 adds and
 * type 2 removes. Added geofences are first stored in GeofenceDatabase under the receiver owner's
 * class name, then posted as a GeofenceRequestEvent whose callback answers the requester and keeps
 * the database in step. Location updates that carry the geofence action are parsed, matched by
 * request id back to owner classes, delivered to the matching receivers and then broadcast on the
 * bus. Both bus listeners act only while enabled is true, which onCreate sets, so onCreate must
 * run first.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.location.GeofencingEvent;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ServiceRegistry;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationModule;
import com.nornera.android.location.LocationModuleHost;
import com.nornera.android.location.LocationUpdate;
import com.nornera.android.location.ResultListener;
import com.nornera.android.location.geofencing.GeofenceUtils;
import com.nornera.android.location.geofencing.GeofencingStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GeofenceController extends LocationModule
{
	private static final String TAG = Logger.createTag(GeofenceController.class);

	private AnalyticsEventListener locationTracker;
	/**
	 * Package-visible store of geofence rows, each tagged with the class name of the receiver's
	 * owner that added it.
	 */
	GeofenceDatabase geofenceDatabase;
	/**
	 * Receivers of fired events, matched to their stored geofences through
	 * getOwner().getClass().getName(), so receivers whose owners share a class also share the same
	 * geofences.
	 */
	private Collection<ResultListener<GeofencingEventWrapper>> listeners;
	/**
	 * Set only in onCreate from location availability and not refreshed elsewhere in this class;
	 * while it is false, both bus listeners drop every event.
	 */
	private boolean enabled;
	private EventListener<LocationUpdate> locationListener;
	private EventListener<GeofencingRequest2> requestListener;

	protected GeofenceController(Context context, LocationModuleHost host)
	{
		super(host);
		// Must come before the database lookup and the availability checks, because they all read
		// the context back through AppContext.get().
		AppContext.set(context);
		locationTracker = SdkLocator.getLocationService();
		// The controller itself is passed as the database's uncaught-exception handler.
		geofenceDatabase = GeofenceDatabase.getInstance(AppContext.get(), this);
		listeners = new ArrayList<>();

		locationListener = new EventListener<LocationUpdate>(this)
		{
			@Override
			public void onEvent(LocationUpdate locationUpdate)
			{
				if(enabled)
				{
					handleIntent(locationUpdate.getAction(), locationUpdate.getExtras());
				}
			}
		};

		requestListener = new EventListener<GeofencingRequest2>(this)
		{
			@Override
			public void onEvent(GeofencingRequest2 geofencingRequest)
			{
				if(enabled)
				{
					// Type 1 adds. Type 2 removes everything stored for the geofencing listener's
					// owner class when a listener is given, and otherwise just the listed
					// geofences. Any other type is ignored.
					switch(geofencingRequest.getEventType())
					{
						case 1:
							addGeofences(geofencingRequest.getGeofences(), geofencingRequest.getRequestListener(), geofencingRequest.getGeofencingListener());
							break;
						case 2:
							if(geofencingRequest.getGeofencingListener() != null)
							{
								removeListenerGeofences(geofencingRequest.getRequestListener(), geofencingRequest.getGeofencingListener());
							}
							else
							{
								removeGeofences(geofencingRequest.getGeofences(), geofencingRequest.getRequestListener());
							}
							break;
						default:
							break;
					}
				}
			}
		};
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		this.host.register(this);
		this.host.subscribe(LocationUpdate.class, locationListener);
		this.host.subscribe(GeofencingRequest2.class, requestListener);

		// Until this line enabled is false, so requests and location updates that reach the
		// listeners before onCreate finishes are ignored.
		this.enabled = isLocationAvailable();
	}

	@Override
	public void onRefresh() {}

	/**
	 * Registers a new Geofence request
	 *
	 * @param geofenceList     list of geofences
	 * @param requestListener  result listener
	 * @param callbackReceiver listener that will receive the geofencing events
	 */
	protected void addGeofences(final Collection<GeofenceData> geofenceList,
					 final ResultListener<GeofenceResult> requestListener,
					 ResultListener<GeofencingEventWrapper> callbackReceiver)
	{
		// When geofencing is unavailable, nothing is stored or registered and the requester gets
		// an unavailable error straight away.
		if(isGeofencingAvailable())
		{
			if(geofenceList != null)
			{
				// Rows are written before the platform request is posted, so a failed add can
				// delete them again in notifyAddFailure, while a successful add leaves them in
				// place.
				geofenceDatabase.insertGeofences(geofenceList, callbackReceiver.getOwner().getClass().getName());

				ResultListener<GeofenceResultEvent> setEventCallback = new ResultListener<GeofenceResultEvent>(this)
				{
					@Override
					public void onSuccess(GeofenceResultEvent successPayload)
					{
						GeofenceController.this.notifyAddSuccess(geofenceList, requestListener);
					}

					@Override
					public void onError(LocationError error)
					{
						GeofenceController.this.notifyAddFailure(geofenceList, requestListener);
					}
				};

				GeofenceRequestEvent requestEvent = new GeofenceRequestEvent(1,
						geofenceList,
						setEventCallback);

				// The outcome arrives later through setEventCallback, which reports a type 1
				// result or an error to requestListener.
				this.host.post(requestEvent);
			}
			// Runs even when geofenceList is null, so a receiver can be registered without adding
			// geofences. The contains check stops one receiver from being added, and then called,
			// twice.
			if(!listeners.contains(callbackReceiver))
			{
				listeners.add(callbackReceiver);
			}
		}
		else
		{
			notifyAddFailure(geofenceList, requestListener);
		}
	}

	/**
	 * Removes a Geofence request
	 *
	 * @param requests        geofence list
	 * @param requestListener result listener
	 */
	void removeGeofences(final Collection<GeofenceData> requests, final ResultListener<GeofenceResult> requestListener)
	{
		GeofenceRequestEvent requestEvent = buildRemoveEvent(requests, requestListener);
		this.host.post(requestEvent);
	}

	/**
	 * Removes a Geofence request based on the caller class
	 *
	 * @param requestListener  result listener
	 * @param callbackReceiver the registered listener
	 */
	void removeListenerGeofences(final ResultListener<GeofenceResult> requestListener,
		   ResultListener<GeofencingEventWrapper> callbackReceiver)
	{
		// Removes every geofence stored under the receiver owner's class name, including ones
		// added through other receivers whose owners have the same class.
		GeofenceRequestEvent requestEvent = buildRemoveEvent(geofenceDatabase.getGeofencesByListener(callbackReceiver.getOwner().getClass().getName()),
				requestListener);
		this.host.post(requestEvent);
	}

	@Override
	public void onDestroy()
	{
		// Only in-memory receivers and bus subscriptions are dropped; no remove event is posted,
		// so the stored rows stay.
		listeners.clear();
		this.host.unsubscribe(LocationUpdate.class, locationListener);
		this.host.unsubscribe(GeofencingRequest2.class, requestListener);
		unregisterModule();
	}

	@Override
	public void onReset()
	{
		// Posts a removal of every stored geofence with no requester. The rows are deleted only if
		// the removal succeeds, in notifyRemoveSuccess.
		restoreGeofences();
	}

	void handleGeofencingEvent(GeofencingEvent geofencingEvent)
	{
		Location location = geofencingEvent.getTriggeringLocation();
		List<String> triggeringRequestIdList = GeofenceUtils.getRequestIds(geofencingEvent.getTriggeringGeofences());

		// Maps each owner class name to the triggering ids stored for it. For example, ids a, b
		// and c, with a and b stored under class X and c under class Y, give {X: [a, b], Y: [c]}.
		// Ids with no stored row are left out.
		Map<String, Collection<String>> listenerCallbacks = geofenceDatabase.groupByListener(triggeringRequestIdList);

		for(ResultListener<GeofencingEventWrapper> resultListener : listeners)
		{
			// A receiver whose owner class has none of the triggering ids gets no call. A receiver
			// with matches gets only its own geofences, looked up again by id.
			Collection<String> intersectedRequestsIds = listenerCallbacks.get(resultListener.getOwner().getClass().getName());
			if(intersectedRequestsIds != null)
			{
				GeofencingEventWrapper event =
						new GeofencingEventWrapper(location,
								geofencingEvent.getGeofenceTransition(),
								geofenceDatabase.getGeofencesById(intersectedRequestsIds));
				this.host.deliverResult(event, Collections.singletonList(resultListener));
			}
		}

		// Broadcasts the event to the rest of the platform modules
		GeofencingEventWrapper event =
				new GeofencingEventWrapper(location,
						geofencingEvent.getGeofenceTransition(),
						geofenceDatabase.getGeofencesById(triggeringRequestIdList)
				);
		// When the platform supplies a triggering location, it is also passed to the location
		// tracker before the broadcast.
		if(location != null)
		{
			this.locationTracker.onLocationChanged(location, false);
		}
		this.host.post(event);
	}

	/*
	 * Helper method that invokes the listener onError callback
	 * and cleans up the database
	 */
	private void notifyAddFailure(Collection<GeofenceData> requests, ResultListener<GeofenceResult> listener)
	{
		if(listener != null)
		{
			this.host.deliverError(LocationError.unavailable(), Collections.singletonList(listener));
		}
		if(requests != null)
		{
			// A failed add removes the rows written in addGeofences; a null list means nothing was
			// written.
			geofenceDatabase.removeGeofences(requests);
		}
	}

	/*
	 * Helper method that invokes the listener onSuccess callback
	 */
	private void notifyAddSuccess(Collection<GeofenceData> requests, ResultListener<GeofenceResult> listener)
	{
		if(listener != null)
		{
			GeofenceResult result = new GeofenceResult(1,
					requests);
			this.host.deliverResult(result, Collections.singletonList(listener));
		}
	}

	/*
	 * Helper method that invokes the listener onSuccess callback
	 * and cleans up the database
	 */
	private void notifyRemoveSuccess(Collection<GeofenceData> requests, ResultListener<GeofenceResult> listener)
	{
		if(listener != null)
		{
			GeofenceResult result = new GeofenceResult(2,
					requests);
			this.host.deliverResult(result, Collections.singletonList(listener));
		}
		if(requests != null)
		{
			// Rows are deleted only after the removal is confirmed. notifyRemoveFailure leaves
			// them, so a later reset includes them again.
			geofenceDatabase.removeGeofences(requests);
		}
	}

	/*
	 * Helper method that invokes the listener onError callback
	 */
	private void notifyRemoveFailure(ResultListener<GeofenceResult> listener)
	{
		if(listener != null)
		{
			this.host.deliverError(LocationError.unavailable(), Collections.singletonList(listener));
		}
	}

	private GeofenceRequestEvent buildRemoveEvent(final Collection<GeofenceData> requests,
												  final ResultListener<GeofenceResult> requestListener)
	{
		ResultListener<GeofenceResultEvent> removeEventCallback = new ResultListener<GeofenceResultEvent>(this)
		{
			@Override
			public void onSuccess(GeofenceResultEvent successPayload)
			{
				GeofenceController.this.notifyRemoveSuccess(requests, requestListener);
			}

			@Override
			public void onError(LocationError error)
			{
				GeofenceController.this.notifyRemoveFailure(requestListener);
			}
		};

		// Type 2 marks a removal, and the callback passes the same requests collection on to
		// notifyRemoveSuccess.
		return new GeofenceRequestEvent(2,
				requests,
				removeEventCallback);
	}

	private void restoreGeofences()
	{
		removeGeofences(geofenceDatabase.getAllGeofences(), null);
	}

	private void handleIntent(String intentName, Bundle data)
	{
		switch(intentName)
		{
			// Only the geofence action is handled here; every other location update action falls
			// through to the default and is ignored.
			case "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW":
				// Intercepts the action triggered when the geofencing event occurs
				Intent intent = new Intent(intentName);
				intent.putExtras(data);
				GeofencingEvent geofencingEvent = GeofenceManager.parseEvent(intent);
				// Events that the parsed GeofencingEvent marks as errors are dropped without
				// notifying anyone.
				if(!geofencingEvent.hasError())
				{
					handleGeofencingEvent(geofencingEvent);
				}
				break;
			default:
				break;
		}
	}

	public static GeofenceController create(Context context, LocationModuleHost host)
	{
		// A factory registered in ServiceRegistry for this class takes over construction;
		// otherwise the constructor is called directly.
		ContextFactory factory = (ContextFactory) ServiceRegistry.get(GeofenceController.class);
		return factory == null ? new GeofenceController(context, host) : (GeofenceController) factory.create(context, host);
	}

	boolean isGeofencingAvailable()
	{
		return GeofencingStatus.isGeofencingEnabled(AppContext.get());
	}

	boolean isLocationAvailable()
	{
		return GeofencingStatus.isLocationEnabled(AppContext.get());
	}
}
