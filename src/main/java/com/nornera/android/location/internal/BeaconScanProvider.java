/*
 * Runs Bluetooth scans on request and hands one batch of results to every listener waiting when
 * the scan window closes. Requests arrive as ListenerEvent through the host subscription made in
 * onStart, so onStart must run before any request is served. queueResult checks permissions,
 * config, location state and the scanner, adds the listener to pendingResults, starts a scan and
 * schedules a timeout task that calls flushResults. Statuses reported by the scanner go to
 * resultListener, which answers every pending listener at once. onStop cancels the timeout, stops
 * the scanner and unsubscribes.
 */
package com.nornera.android.location.internal;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.util.CancellableTask;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.LocationModule;
import com.nornera.android.location.LocationModuleHost;
import com.nornera.android.location.LocationModuleListener;
import com.nornera.android.location.LocationStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class BeaconScanProvider extends LocationModule
{

	/**
	 * Listeners waiting for the results of the current scan
	 */
	protected List<WifiScanResultsListener> pendingResults;
	/**
	 * Stays null when the Android 21 check in the constructor fails, so onStart, onStop and
	 * canScan each check it before use.
	 */
	protected BluetoothScanner scanner;
	private LocationModuleListener<ListenerEvent> listenerCallback;
	/**
	 * Replaced on each successful startScan, so onStop cancels only the most recent timeout.
	 */
	private CancellableTask scanTimeoutTask;
	private ConfigProvider configProvider;
	private com.nornera.android.core.internal.Clock timeProvider;
	private AnalyticsEventListener analyticsListener;
	protected StatusListener resultListener;

	public BeaconScanProvider(Context context, LocationModuleHost module)
	{
		super(module);
		AppContext.init(context);

		this.timeProvider = SdkLocator.getConnectivity();
		this.analyticsListener = SdkLocator.getLocationService();
		this.configProvider = SdkLocator.getLocationConfig();

		this.pendingResults = new ArrayList<>();
		this.resultListener = new StatusListener()
		{

			@Override
			public void onStatus(final LocationStatus status)
			{
				// The dispatch is posted through the host instead of running inside the scanner's
				// callback.
				module.post(BeaconScanProvider.this, new Runnable()
				{

					@Override
					public void run()
					{
						// Listeners are copied before pendingResults is cleared, so the list
						// handed to the host is not emptied afterwards.
						module.dispatchStatus(status, new ArrayList<>(pendingResults));
						analyticsListener.onServiceRequestError(status);
						pendingResults.clear();
					}
				});
			}
		};

		if (isBluetoothSupported())
		{
			this.scanner = new BluetoothScanner(new BleScanCallbackForwarder(this), resultListener);
		}
	}

	@Override
	public void onStop()
	{
		if (scanTimeoutTask != null)
		{
			scanTimeoutTask.cancel();
		}
		if (scanner != null)
		{
			scanner.stopScan();
		}

		host.unsubscribe(ListenerEvent.class, listenerCallback);

		release();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Without both Bluetooth permissions the scanner is not initialised here, and canScan
		// rechecks them before every scan.
		if (hasBluetoothPermission())
		{
			if (scanner != null)
			{
				scanner.init();
			}
		}

		// Each ListenerEvent becomes one queued request, and getModule ties the callback to this
		// provider.
		listenerCallback = new LocationModuleListener<ListenerEvent>(this)
		{

			@Override
			public void onEvent(ListenerEvent event)
			{
				queueResult(event.getListener());
			}

			@Override
			public LocationModule getModule()
			{
				return BeaconScanProvider.this;
			}
		};
		host.subscribe(ListenerEvent.class, listenerCallback);
	}

	@Override
	public void onResume()
	{
		// ignored
	}

	@Override
	public void onPause()
	{
		// ignored
	}

	private boolean isBluetoothSupported()
	{
		return Validator.isAboveOrEqualsToAndroid21();
	}

	long getScanTimeoutMillis()
	{
		ScanConfig config = configProvider.getConfig();

		// Falls back to the static default when no config has been loaded.
		return config != null ? config.getBluetoothScanTimeout() : ScanConfig.defaultBluetoothScanTimeout;
	}

	boolean isScanEnabled()
	{
		ScanConfig config = configProvider.getConfig();

		// Without a config Bluetooth scanning counts as disabled, so every request gets the
		// unavailable status.
		return config != null ? config.isBluetoothEnabled() : false;
	}

	boolean hasBluetoothPermission()
	{
		return Validator.isPermissionEnabled(AppContext.get(), "android.permission.BLUETOOTH") &&
				Validator.isPermissionEnabled(AppContext.get(), "android.permission.BLUETOOTH_ADMIN");
	}

	boolean hasLocationPermission()
	{
		// Either location permission is enough, unlike Bluetooth, which needs both permissions.
		return Validator.isPermissionEnabled(AppContext.get(), "android.permission.ACCESS_FINE_LOCATION") ||
				Validator.isPermissionEnabled(AppContext.get(), "android.permission.ACCESS_COARSE_LOCATION");
	}

	private boolean canScan()
	{
		return hasBluetoothPermission() && hasLocationPermission() &&
				isScanEnabled() && LocationUtils.isLocationEnabled(AppContext.get()) && scanner != null;
	}

	private void queueResult(WifiScanResultsListener listener)
	{
		// If any check fails, only this listener gets the unavailable status, and listeners
		// already pending keep waiting.
		if (canScan())
		{
			pendingResults.add(listener);
			// The listener is queued before the scan starts, so if startScan returns false no
			// timeout is scheduled and the listener waits for a later flush or scanner status.
			if (scanner.startScan())
			{
				scanTimeoutTask = new CancellableTask()
				{

					@Override
					public void onRun()
					{
						flushResults();
					}
				};
				// Results are collected for the configured window. For example, a 10000 ms timeout
				// flushes ten seconds after this scan began.
				host.schedule(this, scanTimeoutTask, getScanTimeoutMillis(), TimeUnit.MILLISECONDS);
			}
		}
		else
		{
			host.dispatchStatus(LocationStatus.unavailable(7), Collections.singletonList(listener));
		}
	}

	private void flushResults()
	{
		// Scanning stops even when no listener is waiting, so the scan ends at its timeout.
		scanner.stopScanning();

		if (!pendingResults.isEmpty())
		{
			// Results are drained once and shared, in one event stamped with the time provider's
			// current time, by every listener queued since the last flush.
			Set<BluetoothResult> results = scanner.drainResults();
			com.nornera.android.location.internal.ScanResultsEvent result =
					new com.nornera.android.location.internal.ScanResultsEvent(results, timeProvider.now());
			host.dispatchResult(result, new ArrayList<>(pendingResults));
			analyticsListener.onBluetoothScan(result);
			pendingResults.clear();
		}
	}
}
