/*
 * Answers location requests from the host with either a fresh GPS or network fix or the best
 * last-known fix, and also receives passive updates. requestLocation queues listeners in
 * pendingRequests, schedules one timeout and asks each usable provider for a single update.
 * onLocationChanged, posted to the host, cancels the timeout and answers every pending listener
 * with the location, a repeated-result status or an empty-result status. A fix younger than
 * staleThresholdMillis sends later requests to getLastKnown. onStop, onPause and onResume use the
 * locationManager that onStart creates, so onStart must run first.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.CancellableTask;
import com.nornera.android.core.util.ServiceRegistry;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.LocationModule;
import com.nornera.android.location.LocationModuleHost;
import com.nornera.android.location.LocationModuleListener;
import com.nornera.android.location.LocationStatus;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Provides locations from the GPS and network providers. When a fix was
 * obtained only shortly before, the best last known location is returned instead.
 */
public class LocationProvider extends LocationModule implements LocationListener
{
	public static final String TAG = Logger.getTag(LocationProvider.class);
	/**
	 * Two seconds: a request within this time after the last new fix is answered from last-known
	 * locations instead of asking providers.
	 */
	static final long staleThresholdMillis = TimeUnit.SECONDS.toMillis(2);
	/**
	 * GPS and network fixes more than two minutes apart are chosen by age, and closer ones by
	 * accuracy.
	 */
	private static final long matchWindowMillis = TimeUnit.MINUTES.toMillis(2);
	/**
	 * Passive updates are requested at most every five minutes and with a 200 m minimum distance.
	 */
	private static final long passiveIntervalMillis = TimeUnit.MINUTES.toMillis(5);
	protected LocationManager locationManager;
	/**
	 * elapsedRealtime of the last new fix. It is zero until the first fix, which
	 * shouldRequestFreshFix treats as stale.
	 */
	private long lastFixElapsedMillis;
	/**
	 * True while single updates asked of providers are outstanding. While it is true, further
	 * requests only join pendingRequests and do not start another timeout or provider query.
	 */
	private boolean updatePending;
	private CancellableTask timeoutTask;
	/**
	 * A set, so a listener queued twice is answered once.
	 */
	private Set<LocationListener2> pendingRequests;
	private com.nornera.android.core.internal.Clock timeProvider;
	private AnalyticsEventListener analyticsListener;
	private ConfigProvider settingsProvider;
	private LocationModuleListener<LocationRequestEvent> locationUpdateListener;
	/**
	 * Compared against by onLocationChanged to detect a repeated location.
	 */
	LastLocationHolder locationCache;

	LocationProvider(Context context, LocationModuleHost module)
	{
		super(module);
		AppContext.init(context);

		pendingRequests = new HashSet<>();
		timeProvider = SdkLocator.getConnectivity();
		analyticsListener = SdkLocator.getLocationService();
		settingsProvider = SdkLocator.getLocationConfig();
		locationUpdateListener = new LocationModuleListener<LocationRequestEvent>(this)
		{

			@Override
			public void onEvent(LocationRequestEvent event)
			{
				requestLocation(event.getListener(), event.getMode());
			}
		};
		locationCache = new LastLocationHolder();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		host.subscribe(LocationRequestEvent.class, locationUpdateListener);

		locationManager = createLocationManager(AppContext.get());

		// Passive updates need fine permission and are delivered on the looper of the thread the
		// host gives this module.
		if (hasFineLocationPermission() && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
		{
			locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
					passiveIntervalMillis,
					200.0f,
					this,
					host.getThread(this).getLooper());
		}
	}

	@Override
	public void onStop()
	{
		// Pending listeners are dropped here without receiving any status.
		pendingRequests.clear();
		if (timeoutTask != null)
		{
			timeoutTask.cancel();
		}
		locationManager.removeUpdates(this);

		host.unsubscribe(LocationRequestEvent.class, locationUpdateListener);

		release();
	}

	@Override
	public void onPause()
	{
		locationManager.removeUpdates(this);
	}

	@Override
	public void onResume()
	{
		// onPause removed the passive updates, so they are requested again here.
		if (hasFineLocationPermission() && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
		{
			locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
					passiveIntervalMillis,
					200.0f,
					this,
					host.getThread(this).getLooper());
		}
	}

	protected LocationManager createLocationManager(Context context)
	{
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	protected void requestLocation(LocationListener2 listener, int mode)
	{
		boolean gpsProviderEnabled = isGpsProviderUsable();
		boolean networkProviderEnabled = isNetworkProviderUsable();

		// There are three outcomes. A stale fix with a usable provider queues the listener. A
		// recent fix answers from last-known locations. A stale fix with no usable provider
		// answers unavailable at once.
		if (shouldRequestFreshFix() && (gpsProviderEnabled || networkProviderEnabled))
		{
			pendingRequests.add(listener);

			if (!updatePending)
			{
				// A timeout left by an earlier request that did not ask providers is replaced, so it
				// cannot fail the requests now pending before their own timeout.
				if (timeoutTask != null)
				{
					timeoutTask.cancel();
				}
				timeoutTask = new CancellableTask()
				{

					@Override
					public void onRun()
					{
						updatePending = false;
						LocationStatus status = LocationStatus.timeout(5);
						host.dispatchStatus(status, new HashSet<>(pendingRequests));
						analyticsListener.onServiceRequestError(status);
						pendingRequests.clear();
					}
				};
				host.schedule(this, timeoutTask, getUpdateTimeoutMillis(), TimeUnit.MILLISECONDS);

				// Providers are asked only in mode 1 with location enabled. In other modes with
				// location on, listeners wait for the timeout or a passive update, and
				// updatePending stays false, so the next request replaces this timeout.
				if (mode == 1 && LocationUtils.isLocationEnabled(AppContext.get()))
				{
					if (gpsProviderEnabled)
					{
						locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, host.getThread(this).getLooper());
					}
					if (networkProviderEnabled)
					{
						locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, host.getThread(this).getLooper());
					}
					updatePending = true;
				}
				else if (!LocationUtils.isLocationEnabled(AppContext.get()))
				{
					// With location off, the timeout just scheduled is cancelled and every pending
					// listener, not only this one, gets unavailable.
					if (timeoutTask != null)
					{
						timeoutTask.cancel();
					}
					LocationStatus status = LocationStatus.unavailable(5);
					host.dispatchStatus(status, new HashSet<>(pendingRequests));
					analyticsListener.onServiceRequestError(status);
					pendingRequests.clear();
				}
			}
		}
		else if (!shouldRequestFreshFix())
		{
			// A recent fix is delivered with the scheduled flag false. When there is none, the
			// listener gets unavailable without an analytics error, unlike the branch below.
			Location lastKnown = getLastKnown();
			if (lastKnown != null)
			{
				host.dispatchResult(new LocationEvent(lastKnown, false), Collections.singletonList(listener));
				analyticsListener.onGpsLocation(lastKnown, false);
			}
			else
			{
				LocationStatus status = LocationStatus.unavailable(5);
				host.dispatchStatus(status, Collections.singletonList(listener));
			}
		}
		else
		{
			LocationStatus status = LocationStatus.unavailable(5);
			host.dispatchStatus(status, Collections.singletonList(listener));
			analyticsListener.onServiceRequestError(status);
		}
	}

	protected boolean isNetworkProviderUsable()
	{
		ScanConfig config = settingsProvider.getConfig();

		// With no config the network provider counts as usable when permission and provider
		// state allow it. GPS needs a config.
		return (config == null || config.isNetworkProviderEnabled()) &&
				(hasCoarseLocationPermission()
						&& locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	protected boolean isGpsProviderUsable()
	{
		ScanConfig config = settingsProvider.getConfig();

		return config != null &&
				hasFineLocationPermission() &&
				config.isGpsProviderEnabled() &&
				locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	protected boolean hasFineLocationPermission()
	{
		return Validator.isPermissionEnabled(AppContext.get(), "android.permission.ACCESS_FINE_LOCATION");
	}

	protected boolean hasCoarseLocationPermission()
	{
		// Fine permission also counts as coarse.
		return hasFineLocationPermission() ||
				Validator.isPermissionEnabled(AppContext.get(), "android.permission.ACCESS_COARSE_LOCATION");
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		// ignored
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		// ignored
	}

	/**
	 * Returns the best last known location of the GPS and network providers.
	 *
	 * @return the last observed location, or null if there is none.
	 */
	Location getLastKnown()
	{
		return getBestLastKnownLocation();
	}

	@Override
	public void onLocationChanged(final Location location)
	{
		// Handling is posted to the host rather than done inside the LocationManager callback.
		host.post(this, new Runnable()
		{

			@Override
			public void run()
			{
				if (timeoutTask != null)
				{
					timeoutTask.cancel();
				}
				// A location the cache judges the same as the last one fails all pending listeners
				// with a repeated-result status and does not refresh lastFixElapsedMillis.
				if (locationCache.isSameLocation(location))
				{
					LocationStatus status = LocationStatus.repeatedResult(5);
					host.dispatchStatus(status, new HashSet<>(pendingRequests));
					analyticsListener.onServiceRequestError(status);
					pendingRequests.clear();
					updatePending = false;
				}
				else
				{
					// Read before updatePending is reset, so it is true only when this fix answers
					// a single-update request rather than a passive update.
					boolean receivedScheduledData = updatePending;
					// Set before the null check, so even a null location makes the next two
					// seconds use last-known locations.
					lastFixElapsedMillis = SystemClock.elapsedRealtime();
					updatePending = false;

					if (location != null)
					{
						// A copy is cached, so later changes to the delivered Location do not
						// alter what isSameLocation compares.
						locationCache.setLocation(new Location(location));
						LocationEvent event = new LocationEvent(location, receivedScheduledData);
						host.dispatchResult(event, new HashSet<LocationListener2>(pendingRequests));
						pendingRequests.clear();
						analyticsListener.onGpsLocation(location, receivedScheduledData);
					}
					else
					{
						LocationStatus status = LocationStatus.emptyResult(5);
						host.dispatchStatus(status, new HashSet<LocationListener2>(pendingRequests));
						analyticsListener.onServiceRequestError(status);
						pendingRequests.clear();
					}
				}
			}
		});
	}

	@SuppressWarnings("ResourceType")
	// Permissions checked via hasFineLocationPermission and hasCoarseLocationPermission
	private Location getBestLastKnownLocation()
	{
		Location bestResult = null;
		Location locationGps = null;
		Location locationNet = null;

		if (hasFineLocationPermission())
		{
			try
			{
				locationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			catch (NullPointerException e)
			{
				Log.w(TAG, "Location Manager getLastKnownLocation has thrown a null pointer exception");
			}
		}
		if (hasCoarseLocationPermission())
		{
			try
			{
				locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			catch (NullPointerException e)
			{
				Log.w(TAG, "Location Manager getLastKnownLocation has thrown a null pointer exception");
			}
		}

		if (locationGps != null && locationNet != null)
		{
			// Example: GPS time 1180000 and network time 1000000 differ by 180000 ms, which is
			// over the window, so the newer GPS fix wins. At a 60000 ms difference the smaller
			// accuracy radius wins, and equal accuracy goes to network.
			long timeDiff = locationGps.getTime() - locationNet.getTime();

			if (Math.abs(timeDiff) > matchWindowMillis)
			{
				if (timeDiff > 0)
				{
					bestResult = locationGps;
				}
				else
				{
					bestResult = locationNet;
				}
			}
			else
			{
				if (locationGps.getAccuracy() < locationNet.getAccuracy())
				{
					bestResult = locationGps;
				}
				else
				{
					bestResult = locationNet;
				}
			}
		}
		else if (locationGps != null)
		{
			bestResult = locationGps;
		}
		else if (locationNet != null)
		{
			bestResult = locationNet;
		}

		return bestResult;
	}

	boolean shouldRequestFreshFix()
	{
		// Example: with the last fix at elapsed 50000 ms and now 51500, the 1500 ms gap is not
		// over 2000, so no fresh fix is requested. At 52500 the 2500 ms gap asks again.
		return (lastFixElapsedMillis <= 0 || (SystemClock.elapsedRealtime() - lastFixElapsedMillis) > staleThresholdMillis);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		// ignored
	}

	public static LocationProvider create(Context context, LocationModuleHost module)
	{
		// A factory registered under this class in ServiceRegistry takes over construction.
		// Without one, the plain constructor is used.
		ContextFactory factory = (ContextFactory) ServiceRegistry.get(LocationProvider.class);

		return factory == null ? new LocationProvider(context, module) : (LocationProvider) factory.create(context, module);
	}

	protected long getUpdateTimeoutMillis()
	{
		ScanConfig config = settingsProvider.getConfig();

		// Falls back to the static default when no config has been loaded.
		return config != null ? config.getGpsScanTimeout() : ScanConfig.defaultGpsScanTimeout;
	}
}
