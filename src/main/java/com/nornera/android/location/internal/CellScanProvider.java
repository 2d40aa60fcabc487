/*
 * Runs activity-recognition requests for listeners that arrive as LocationHolder events, and
 * answers each with an ActivityDetectedEvent or an error status. A new listener gets the last
 * batch at once if that batch is at most scanIntervalMs old. Otherwise the listener waits in
 * pendingListeners while a request runs under a timeout. Results come back as IntentEvents, are
 * parsed into a batch, published to every pending listener, and the set is then cleared. onStart
 * must run first, since it subscribes to both event types. pendingListeners, scanPending,
 * pendingTask and lastBatch are shared by all of these paths.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.os.Bundle;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.internal.Clock;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.CancellableTask;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.IntentEvent;
import com.nornera.android.location.LocationModule;
import com.nornera.android.location.LocationModuleHost;
import com.nornera.android.location.LocationStatus;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class CellScanProvider extends LocationModule
{
    private static final String TAG = Logger.forClass(CellScanProvider.class);

    /**
     * Delay after which scanTask or probeTask re-checks the config, used when activity recognition
     * was off at start or pause.
     */
    private static final long probeIntervalMs = TimeUnit.SECONDS.toMillis(30);
    /**
     * Value passed to every scanner.requestUpdates call in this class.
     */
    static final long cacheValidityMs = TimeUnit.MINUTES.toMillis(5);

    /**
     * Maximum age of lastBatch that is still handed straight to a newly added listener.
     */
    private static long scanIntervalMs = TimeUnit.MINUTES.toMillis(3);

    /**
     * Listeners waiting for the next batch or error. Publishing always uses a copy, and
     * clearPending then empties the set.
     */
    Set<LocationEventHandler> pendingListeners;

    private Clock clock;

    private LocationConfig settings;

    ActivityRecognitionManager scanner;

    ActivityIntentParser scheduler;

    ActivityRecognitionManager.Listener callbackHandler;

    ActivityDetectedEvent lastBatch;

    /**
     * Set by the scanner's onSuccess callback and reset by clearPending. While it is true, new
     * listeners join the wait without starting another request.
     */
    boolean scanPending;

    /**
     * Timeout for the current request. It is cancelled when a batch arrives or on stop.
     */
    private CancellableTask pendingTask;

    private AnalyticsEventListener eventTracker;

    private final CancellableTask scanTask = new CancellableTask()
    {
        @Override
        public void run()
        {
            // The enabled check is repeated when the task runs, so the config read is the one
            // current after the 30 s delay, not the one at scheduling.
            if (isScanScheduled())
            {
                scanner.startUpdates(host.getHandlerHolder(CellScanProvider.this));
            }
        }
    };

    private final CancellableTask probeTask = new CancellableTask()
    {
        @Override
        public void run()
        {
            if (isScanScheduled())
            {
                scanner.requestUpdates(cacheValidityMs);
            }
        }
    };

    private EventListener<IntentEvent> locationListener;

    private EventListener<LocationHolder> scanListener;

    public CellScanProvider(Context context, LocationModuleHost host)
    {
        super(host);
        AppContext.init(context);
        pendingListeners = new HashSet<>();
        clock = SdkLocator.getConnectivity();
        eventTracker = SdkLocator.getLocationFacade();
        settings = SdkLocator.getLocationConfig();
        scanner = new ActivityRecognitionManager(context);
        scheduler = new ActivityIntentParser();
        locationListener = new EventListener<IntentEvent>(this)
        {
            @Override
            public void onEvent(IntentEvent event)
            {
                onIntent(event.getAction(), event.getExtras());
            }
        };

        scanListener = new EventListener<LocationHolder>(this)
        {
            @Override
            public void onEvent(LocationHolder event)
            {
                addPendingListener(event.getConfig());
            }
        };

        callbackHandler = new ActivityRecognitionManager.Listener()
        {
            @Override
            public void onSuccess()
            {
                scanPending = true;
            }

            @Override
            public void onFailure()
            {
                // A failed request ends the wait for every pending listener with the same error
                // status the timeout uses, then resets the pending state.
                LocationStatus locationError = LocationStatus.ofError(9);
                host.publish(locationError, new HashSet(pendingListeners));
                eventTracker.onServiceRequestError(locationError);
                clearPending();
            }
        };
    }

    @Override
    public void onStart()
    {
        super.onStart();
        host.register(this);
        scanner.setListener(callbackHandler);
        host.subscribe(IntentEvent.class, locationListener);
        host.subscribe(LocationHolder.class, scanListener);

        // When enabled, updates start through the host executor. When disabled, scanTask checks
        // again after probeIntervalMs.
        if (isScanScheduled())
        {
            host.execute(this, new Runnable()
            {
                @Override
                public void run()
                {
                    scanner.startUpdates(host.getHandlerHolder(CellScanProvider.this));
                }
            });
        }
        else
        {
            host.schedule(this, scanTask, probeIntervalMs, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onPause()
    {
        if (isScanScheduled())
        {
            scanner.requestUpdates(cacheValidityMs);
        }
        else
        {
            host.schedule(this, probeTask, probeIntervalMs, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onStop()
    {
        pendingListeners.clear();
        // pendingTask stays null until the first request is made.
        if(pendingTask != null)
        {
            pendingTask.cancel();
        }
        host.unsubscribe(IntentEvent.class, locationListener);
        host.unsubscribe(LocationHolder.class, scanListener);
        scanner.stop();
        releaseResources();
    }

    @Override
    public void onRelease()
    {
        scanner.removeUpdates();
        clearPending();
    }

    private void onIntent(String action, Bundle extras)
    {
        switch (action)
        {
            case "com.nornera.android.R5QZEM0C1IBORY9IJJVG":
                ActivityData batch = scheduler.parseIntent(AppContext.get(), action, extras);
                // parseIntent may return null. In that case nothing is published, and waiting
                // listeners are left to the timeout or a later batch.
                if (batch != null)
                {
                    onBatch(batch);
                }
        }
    }

    void onBatch(ActivityData rawSnapshots)
    {
        // The timeout is cancelled first so that it cannot publish an error after this successful
        // batch.
        if(pendingTask != null)
        {
            pendingTask.cancel();
        }
        // The batch is stamped with clock.now(), so the freshness test in addPendingListener
        // counts from receipt.
        lastBatch = new ActivityDetectedEvent(rawSnapshots, clock.now());
        host.publish(lastBatch, new HashSet(pendingListeners));
        eventTracker.onActivityRecognition(lastBatch);
        // Removing updates and calling clearPending resets scanPending, so the next listener that
        // misses the cache starts a new request.
        scanner.removeUpdates();
        clearPending();
    }

    private void addPendingListener(LocationEventHandler listener)
    {

        long currentTimestamp = clock.now();

        // Example: lastBatch stamped 1,000,000 and now 1,150,000 gives 150,000 ≤ 180,000, so the
        // listener is answered at once. At 1,200,000 the age is 200,000, so the listener is queued
        // instead.
        if (lastBatch != null && currentTimestamp - lastBatch.getTimestamp() <= scanIntervalMs)
        {
            // We have a fresh enough event to callback immediately
            host.publish(lastBatch, Collections.singletonList(listener));
        }
        else
        {
            pendingListeners.add(listener);

            if (isScanScheduled())
            {
                // A new request and timeout are issued only while no request has been confirmed by
                // onSuccess. Otherwise the listener simply waits for the outstanding one.
                if (!scanPending)
                {
                    scanner.requestUpdates(cacheValidityMs);
                    pendingTask = new CancellableTask()
                    {
                        @Override
                        public void run()
                        {
                            // On timeout, updates are removed and every waiting listener receives
                            // the error before the state is reset.
                            scanner.removeUpdates();
                            LocationStatus locationError = LocationStatus.ofError(9);
                            host.publish(locationError, new HashSet(pendingListeners));
                            eventTracker.onServiceRequestError(locationError);
                            clearPending();
                        }
                    };
                    host.schedule(this, pendingTask, getIntervalMs(), TimeUnit.MILLISECONDS);
                }
            }
            else
            {
                // With activity recognition disabled, every pending listener, including this one,
                // gets the error at once. The tracker is not told in this branch.
                LocationStatus locationError = LocationStatus.ofError(9);
                host.publish(locationError, new HashSet(pendingListeners));
                clearPending();
            }
        }
    }

    private void clearPending()
    {
        pendingListeners.clear();
        // Resetting scanPending together with the set lets the next listener start a fresh
        // request.
        scanPending = false;
    }

    private long getIntervalMs()
    {
        ScanConfig config = settings.getScanConfig();
        // Falls back to ScanConfig's default timeout when no scan config is available.
        return (config != null)? config.getActivityRecognitionScanTimeout() : ScanConfig.defaultActivityRecognitionScanTimeout;
    }

    private boolean isScanScheduled()
    {
        ScanConfig config = settings.getScanConfig();
        // No scan config counts as disabled.
        return (config != null)? config.isActivityRecognitionEnabled(): false;
    }
}
