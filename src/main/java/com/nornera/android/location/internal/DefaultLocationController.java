/*
 * Drives app-level location behaviour: registering for location updates, throttled refresh
 * requests, and permission prompts that trigger an update when location access is newly granted.
 * The constructor initialises AppContext before anything else, and every later method reaches the
 * Android context through AppContext. Refresh work runs on a dedicated worker thread, and the
 * controller, as that thread's UncaughtExceptionHandler, routes failures to the error reporter.
 * The last localization time is kept in a preference store, which limits refresh-triggered updates
 * to one per 60-minute interval, except after the stored time has become later than the current
 * uptime.
 */
package com.nornera.android.location.internal;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.internal.SharedPreferencesManager;
import com.nornera.android.core.log.ErrorReporter;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionManager;
import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.WorkerThread;
import com.nornera.android.location.updates.LocationUpdateManager;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class DefaultLocationController implements LocationController, Thread.UncaughtExceptionHandler
{

    private static final String TAG = Logger.createTag(DefaultLocationController.class);

    /**
     * Minimum gap between two update requests triggered by refresh.
     */
    private static final long LOCALIZATION_INTERVAL_MS = TimeUnit.MINUTES.toMillis(60);

    private ErrorReporter logger;

    private PermissionManager permissionsManager;

    private WorkerThread receiverThread;

    public DefaultLocationController(Context context, ErrorReporter logger, PermissionManager permissionsManager)
    {
        // Must come first: register, refresh and the preference helpers all go through
        // AppContext.getContext().
        AppContext.initialize(context);

        this.logger = logger;
        this.permissionsManager = permissionsManager;
        // Passes this controller, which implements UncaughtExceptionHandler, so errors thrown by
        // posted work end up in uncaughtException.
        this.receiverThread = new WorkerThread("Acme Receiver", this);
        this.receiverThread.launch();
    }

    @Override
    public void register()
    {
        LocationUpdateManager.register(AppContext.getContext(), Authentication.getAuthenticationId(AppContext.getContext()));
    }

    @Override
    public void refresh()
    {
        // Lets the receiver thread handle the localization checks
        receiverThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Checks if the localization interval has elapsed
                long last = getLastLocalizationTime(AppContext.getContext());
                // elapsedRealtime restarts from zero at boot, so a stored time larger than the
                // current value means the device rebooted since the last save; the interval check
                // is then bypassed. Example: 5,000,000 ms was saved and the clock now reads
                // 120,000 ms after a reboot, so last > now and an update runs.
                if(last > SystemClock.elapsedRealtime() || TimeUtils.isIntervalElapsed(last, SystemClock.elapsedRealtime(), LOCALIZATION_INTERVAL_MS))
                {
                    // Saves the new timestamp and performs the localization
                    long now = SystemClock.elapsedRealtime();
                    // The timestamp is saved before the update is requested, so a refresh runnable
                    // queued behind this one reads the new time.
                    saveLocalizationTime(AppContext.getContext(), now);
                    LocationUpdateManager.requestUpdate(AppContext.getContext());
                }
            }
        });
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e)
    {
        logger.reportError(TAG, e, LocationInitializer.locationModule);
    }

    @Override
    public void requestLocationPermission(Activity activity, boolean includeBackground)
    {
        // Requests the whole location permission group; includeBackground is passed on to the
        // permission manager unchanged.
        String[] locationPermissionSet = {Manifest.permission_group.LOCATION};
        permissionsManager.requestPermissions(activity, locationPermissionSet, includeBackground, new PermissionsListener() {
            @Override
            public void onPermissionRequestCompleted(HashMap<String, PermissionResult> results) {
                PermissionResult result = results.get(Manifest.permission_group.LOCATION);
                // Only a grant that changed during this request triggers an update. A permission
                // that was already granted, a denial, or a missing entry does nothing.
                if((result != null) && (result.isAuthorized()) && (result.hasChanged())) {
                    LocationUpdateManager.requestUpdate(AppContext.getContext());
                }
            }
        });
    }

    /**
     * Returns 0 when no time has been saved yet.
     */
    public long getLastLocalizationTime(Context context)
    {
        return getPreferences(context).getLongOrDefault("localization_timestamp", 0);
    }

    private void saveLocalizationTime(Context context, long time)
    {
        getPreferences(context).putLong("localization_timestamp", time).save();
    }

    /**
     * Fixed store name shared by getLastLocalizationTime and saveLocalizationTime; changing it
     * loses the saved timestamp.
     */
    private SharedPreferencesManager.PreferenceStore getPreferences(Context context)
    {
        return SharedPreferencesManager.getInstance(context)
                .getStore("com.nornera.android.location.receiver.LocationBroadcastReceiver");
    }

}
