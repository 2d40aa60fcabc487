/*
 * Delivers Wi-Fi scan batches to WifiScanListeners that arrive as ScanItemEvents. On start, if
 * Wi-Fi is enabled, it registers a broadcast receiver and seeds currentScanEvent from the system's
 * cached results. addListener answers at once within the throttle window, queues the listener
 * while a deferred scan is awaited, or replies with an error. Broadcasts are run through the host,
 * and handleScanResults publishes either a new batch or an error to every pending listener and
 * clears them. pendingListeners, flushPending, pendingTask, currentScanEvent and resultsCache are
 * shared by all of these paths.
 */
package com.nornera.android.location.internal;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.internal.Clock;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.CancellableTask;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationModule;
import com.nornera.android.location.LocationModuleHost;
import com.nornera.android.location.LocationStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class WifiScanModule extends LocationModule
{
    public static final String TAG = Logger.forClass(WifiScanModule.class);

    // Maximum age of the last scan event that is still delivered directly to new listeners.
    private static long THROTTLE_WINDOW = TimeUnit.SECONDS.toMillis(2);

    // Maximum age of the cached scan results that are used on start.
    private static long WIFI_CACHED_RESULTS_INTERVAL_MS = TimeUnit.MINUTES.toMillis(60);

    /**
     * Listeners waiting for the next batch or error. Each is answered once and then removed.
     */
    private Set<WifiScanListener> pendingListeners;

    WifiStateReceiver stateReceiver;

    /**
     * True between registerStateReceiver and unregisterStateReceiver. It keeps onStop and
     * onRelease from unregistering twice.
     */
    boolean registered;

    private Clock clock;

    private AnalyticsEventListener eventTracker;

    private LocationConfig settings;

    private WifiDetailsProvider wifiState;

    private EventListener<ScanItemEvent> scanListener;

    /**
     * The last raw results accepted, used to recognise a broadcast that only repeats them.
     */
    ScanResultsHolder resultsCache;

    /**
     * Timeout for a deferred scan. It is cancelled when results arrive or on stop.
     */
    private CancellableTask pendingTask;

    /**
     * True while a deferred scan is awaited. While it is set, new listeners only join
     * pendingListeners.
     */
    private boolean flushPending;

    /**
     * The most recent batch, reused for listeners that arrive within the throttle window and on
     * pause.
     */
    private WifiScanBatchEvent currentScanEvent;

    public WifiScanModule(final Context context, LocationModuleHost host)
    {
        super(host);
        AppContext.init(context);
        stateReceiver = new WifiStateReceiver();
        pendingListeners = new HashSet<>();
        flushPending = false;
        settings = SdkLocator.getLocationConfig();
        clock = SdkLocator.getConnectivity();
        eventTracker = SdkLocator.getLocationFacade();
        wifiState = SdkLocator.getDeviceState();
        scanListener = new EventListener<ScanItemEvent>(this)
        {
            @Override
            public void onEvent(ScanItemEvent event)
            {
                addListener(event.getScanItem());
            }
        };
        resultsCache = new ScanResultsHolder();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        host.subscribe(ScanItemEvent.class, scanListener);

        // Without Wi-Fi enabled, the receiver is not registered and no batch is seeded. Later
        // listeners then get an error unless isScanDeferred reports a scan.
        if (wifiState.isWifiEnabled())
        {
            registerStateReceiver();

            WifiInfoSnapshot connection = wifiState.getConnectionInfo();
            List<ScanResult> rawResults = wifiState.getScanResults();
            // hasSameResults is true when the system still returns the results last stored,
            // including when both are null. In that case nothing is seeded.
            if (!resultsCache.hasSameResults(rawResults)) // The results are not stale
            {
                List<NetworkScanResult> scanResults;
                if (wifiState.isConnected())
                {
                    resultsCache.update(rawResults);
                    scanResults = toScanItems(rawResults);
                    Long timestamp = findLatestTimestamp(scanResults);
                    // The seeded batch keeps the latest scan timestamp, so addListener hands it
                    // out directly only if that timestamp falls within the 2 s throttle window.
                    // Example: now 10,000,000 and timestamp 7,000,000 give an age of 3,000,000,
                    // which is under 3,600,000, so the batch is kept.
                    if (scanResults != null && connection != null && isFresh(timestamp))
                    {
                        currentScanEvent = new WifiScanBatchEvent(scanResults, connection, timestamp);
                    }
                }
                else if (isScanEnabled() && connection != null)
                {
                    // When not connected but Wi-Fi location is enabled, a one-item batch built
                    // from the connection info is stamped with clock.now(). resultsCache is not
                    // updated in this branch.
                    currentScanEvent = new WifiScanBatchEvent(buildConnectionScanItem(connection), connection, clock.now());
                }
            }
        }
    }

    @Override
    public void onPause()
    {
        // Pending listeners get the latest batch on pause whatever its age, since no freshness
        // check is made here.
        if(currentScanEvent != null)
        {
            // A copy is passed so that clearing pendingListeners does not change what is
            // published. Answered listeners leave the pending set, so a later scan or timeout does
            // not call them again.
            host.publish(currentScanEvent, new HashSet(pendingListeners));
            pendingListeners.clear();
        }
    }

    @Override
    public void onStop()
    {
        pendingListeners.clear();
        flushPending = false;

        if (pendingTask != null)
        {
            // Cancelling the timeout keeps it from publishing to listeners after stop.
            pendingTask.cancel();
        }
        if (registered)
        {
            unregisterStateReceiver();
        }
        host.unsubscribe(ScanItemEvent.class, scanListener);
        releaseResources();
    }

    @Override
    public void onRelease()
    {
        // Only the receiver is released here. Pending listeners and the timeout are reset in
        // onStop.
        if (registered)
        {
            unregisterStateReceiver();
        }
    }

    private List<NetworkScanResult> toScanItems(List<ScanResult> results)
    {
        List<NetworkScanResult> scanResults = null;
        if (results != null)
        {
            // The connection info is read at call time, so the connected flags reflect the current
            // BSSID. A null results list yields null.
            WifiInfoSnapshot connection = wifiState.getConnectionInfo();
            scanResults = buildScanItems(results, connection);
        }
        return scanResults;
    }

    static List<NetworkScanResult> buildScanItems(List<ScanResult> results, WifiInfoSnapshot connection)
    {
        List<NetworkScanResult> scanItems = new ArrayList<>();
        for (ScanResult result : results)
        {
            String bssid = connection != null ? connection.getBssid() : null;
            // An item is marked connected when its BSSID equals the current connection's BSSID.
            // With no connection or no BSSID, every item is unconnected, and repeated BSSIDs would
            // all be marked.
            boolean connected = bssid != null && bssid.equals(result.BSSID);

            NetworkScanResult item = NetworkScanResult.fromScanResult(result, connected);
            scanItems.add(item);
        }
        return scanItems;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Long findLatestTimestamp(List<NetworkScanResult> results)
    {
        Long timestamp = null;
        // Example: items with timestamps 500, none and 900 give 900. The result is null for a null
        // or empty list, or when no item has a timestamp. Because the fold starts at 0, the result
        // is never below 0.
        if (results != null && results.size() > 0)
        {
            for (NetworkScanResult result : results)
            {
                if (result.hasTimestamp())
                {
                    long currentTime = timestamp != null ? timestamp : 0L;
                    timestamp = Math.max(result.getTimestamp(), currentTime);
                }
            }
        }
        return timestamp;
    }

    private void addListener(WifiScanListener scanListener)
    {
        long currentTimestamp = clock.now();
        // Example: a batch stamped 1,000 with now at 2,500 is 1,500 old, which is ≤ 2,000, so this
        // listener alone gets it at once and the tracker is told.
        if (currentScanEvent != null && currentTimestamp - currentScanEvent.getTimestamp() <= getThrottleMs())
        {
            // We have a fresh enough event to callback immediately
            host.publish(currentScanEvent, Collections.singletonList(scanListener));
            eventTracker.onWifiScan(currentScanEvent);
        }
        else if (flushPending)
        {
            // A scan is on its way, store the listener
            pendingListeners.add(scanListener);
        }
        else
        {
            // A deferred scan means results should arrive by broadcast, so the listener waits
            // under a timeout of getScanIntervalMs.
            if(wifiState.isScanDeferred())
            {
                flushPending = true;
                pendingListeners.add(scanListener);

                // Wait for the deferred scan; if it doesn't arrive in time, report an error
                // to the pending listeners.
                pendingTask = new CancellableTask()
                {
                    @Override
                    public void run()
                    {
                        // The task re-checks flushPending and the set, so it does nothing if
                        // handleScanResults or onStop already ended the wait.
                        if (flushPending && !pendingListeners.isEmpty())
                        {
                            LocationStatus locationError = LocationStatus.ofError(4);
                            host.publish(locationError, new HashSet(pendingListeners));
                            eventTracker.onServiceRequestError(locationError);
                            flushPending = false;
                            pendingListeners.clear();
                        }
                    }
                };
                host.schedule(this, pendingTask, getScanIntervalMs(), TimeUnit.MILLISECONDS);
            }
            else
            {
                // Shouldn't be throttled (event is too old or no previous event), no scan was
                // requested.
                LocationStatus locationError = LocationStatus.ofError(4);
                // Only this listener gets the error. It is not added to pendingListeners, so it is
                // never called again for this request.
                host.publish(locationError, Collections.singletonList(scanListener));
                eventTracker.onServiceRequestError(locationError);
            }
        }
    }

    void handleScanResults()
    {
        // The flag is reset and the timeout cancelled before anything is published, so the timeout
        // cannot send a second reply.
        flushPending = false;
        if (pendingTask != null)
        {
            pendingTask.cancel();
        }
        List<ScanResult> results = wifiState.getScanResults();
        // A repeat of the stored results, including two nulls, is reported with ofFailure rather
        // than ofError.
        if (resultsCache.hasSameResults(results))
        {
            // Received a stale batch
            LocationStatus locationError = LocationStatus.ofFailure(4);
            host.publish(locationError, new HashSet(pendingListeners));
            eventTracker.onServiceRequestError(locationError);
            pendingListeners.clear();
        }
        else
        {
            WifiInfoSnapshot wifiInfo = wifiState.getConnectionInfo();
            boolean connected = wifiState.isConnected();
            Collection<NetworkScanResult> items = toScanItems(results);
            boolean hasScanData = connected && items != null;
            // The two cases exclude each other through connected. items is non-null whenever
            // results is non-null.
            boolean hasConnectionData = !connected && isScanEnabled() && wifiInfo != null;
            if (hasScanData || hasConnectionData)
            {
                // The cache is updated only when a batch is published, so a rejected broadcast
                // does not change what counts as stale.
                resultsCache.update(results);
                long currentTimestamp = clock.now();
                // The batch is stamped at receipt, so the throttle window in addListener counts
                // from now, not from the scan time.
                currentScanEvent = new WifiScanBatchEvent((hasScanData)? items :buildConnectionScanItem(wifiInfo), wifiInfo, currentTimestamp);
                host.publish(currentScanEvent, new HashSet(pendingListeners));
                eventTracker.onWifiScan(currentScanEvent);
                pendingListeners.clear();
            }
            else
            {
                // No scan data and no connection data
                LocationStatus status = LocationStatus.ofError(4);
                host.publish(status, new HashSet(pendingListeners));
                eventTracker.onServiceRequestError(status);
                pendingListeners.clear();
            }
        }
    }

    @SuppressWarnings({"unchecked", "SuspiciousMethodCalls"})
    protected void registerStateReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Broadcasts are delivered on the handler from this module's handler holder, and
        // registered is then set for the unregister guard.
        AppContext.get().registerReceiver(stateReceiver, intentFilter, "", host.getHandlerHolder(this).getHandler());
        registered = true;
    }

    private void unregisterStateReceiver()
    {
        // Unregistering a receiver that is not registered throws IllegalArgumentException on
        // Android, so the flag is checked before the call.
        if (registered)
        {
            AppContext.get().unregisterReceiver(stateReceiver);
            registered = false;
        }
    }

    /**
     * Protected, so a subclass can change the throttle window that addListener uses.
     */
    protected long getThrottleMs()
    {
        return THROTTLE_WINDOW;
    }

    protected long getScanIntervalMs()
    {
        ScanConfig config = settings.getScanConfig();
        // Falls back to ScanConfig's default Wi-Fi timeout when no scan config is available.
        return (config != null)? config.getWifiScanTimeout() : ScanConfig.defaultWifiScanTimeout;
    }

    private boolean isScanEnabled()
    {
        ScanConfig config = settings.getScanConfig();
        // No scan config counts as Wi-Fi location being disabled.
        return (config != null)? config.isWifiLocationEnabled(): false;
    }

    private boolean isFresh(Long timestamp)
    {
        // A null timestamp is never fresh. Otherwise the age by clock.now() must be strictly under
        // 60 minutes.
        return timestamp != null && WIFI_CACHED_RESULTS_INTERVAL_MS > clock.now() - timestamp;
    }

    private Collection<NetworkScanResult> buildConnectionScanItem(WifiInfoSnapshot connection)
    {
        Collection<NetworkScanResult> items = new ArrayList<>();
        // Builds a single item from the connection's BSSID, SSID and level, always marked
        // connected. connection must not be null.
        items.add(new NetworkScanResult.NetworkScanResultBuilder()
                .setBssid(connection.getBssid())
                .setSsid(connection.getSsid())
                .setLevel(connection.getLevel())
                .setConnected(true)
                .build());
        return items;
    }


    class WifiStateReceiver extends BroadcastReceiver
    {
        @SuppressWarnings({"unchecked", "ConstantConditions"})
        @Override
        public void onReceive(Context context, final Intent intent)
        {
            // The broadcast work is re-posted through the host so that handleScanResults runs with
            // the module's other tasks.
            host.execute(WifiScanModule.this, new Runnable()
            {
                @Override
                public void run()
                {
                    if(intent.hasExtra(WifiManager.EXTRA_WIFI_STATE))
                    {
                        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                        // A Wi-Fi state change triggers handling only when the state is disabled,
                        // so pending listeners still get an answer. Other state changes are
                        // ignored.
                        if(wifiState == WifiManager.WIFI_STATE_DISABLED)
                        {
                            handleScanResults();
                        }
                    }
                    else
                    {
                        // Intents without a Wi-Fi state extra, such as scan-result broadcasts,
                        // always go to handleScanResults.
                        handleScanResults();
                    }
                }
            });
        }
    }

}
