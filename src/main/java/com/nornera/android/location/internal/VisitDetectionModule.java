/*
 * Turns Wi-Fi scans, GPS locations, geofence hits and activity-recognition events into movement
 * states and visit or exit events posted on the module host. Each trigger requests whichever Wi-Fi
 * or GPS input is missing; once both are present, either as a pending scan or as a provider
 * status, one processFingerprint run is queued, which builds a fingerprint, compares it with the
 * stored previous one through triggers, the scan history and the matchers, posts a
 * MovingStateUpdateEvent and clears the pending state. The last fingerprint, state, visit
 * fingerprint and visit id persist in VisitStorage between runs. Config arrives from
 * VisitsModeModule as a DetectionModeEvent and rebuilds the matchers.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.location.DetectedActivity;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.internal.Clock;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.CancellableTask;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationModule;
import com.nornera.android.location.LocationModuleHost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** Module responsible for managing visits functionality
 *
 */
public class VisitDetectionModule extends LocationModule
{
    private static final String TAG = Logger.makeTag(VisitDetectionModule.class);

    /**
     * Delay of 30 s before re-checking enablement and location permission when onCreate or onStart
     * could not proceed.
     */
    private static final long RETRY_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(30);

    /**
     * Three-minute window used by isWifiScanStale, measured against clock.getCurrentTime().
     */
    private static final long RECENT_WINDOW_MILLIS = TimeUnit.MINUTES.toMillis(3);

    private Clock clock;
    private EventListener<ModeEvent> detectionModeListener;
    VisitDetectionConfig visitDetectionConfig;
    ActivityData activityData;
    protected VisitStorage visitStorage;
    protected WifiScanListener wifiScanListener;
    protected LocationListener2 gpsListener;
    private GeofenceListener geofenceListener;
    protected LocationEventHandler activityListener;
    private WifiScan pendingWifiScan;
    private GpsScan pendingGpsScan;
    /**
     * wifiPending and gpsPending mark a scan request in flight so a second one is not posted; they
     * clear when the result arrives or in resetState.
     */
    boolean wifiPending;
    boolean gpsPending;
    /**
     * wifiReady and gpsReady are set when a provider reports a status instead of data; they let
     * processing go ahead without that scan, and if both are set processFingerprint only
     * dispatches state 4.
     */
    private boolean wifiReady;
    private boolean gpsReady;

    private FingerprintMatcher<WifiScan> wifiMatcher;
    private FingerprintMatcher<GpsScan> gpsMatcher;
    private ActivityTrigger activityTrigger;

    protected ScanHistory scanHistory;

    /**
     * Guards scheduleProcessing so at most one processFingerprint run is queued;
     * processFingerprint clears it through resetState.
     */
    private boolean stateUpdateScheduled;

    /**
     * Creates the visit detection module.
     * @param context A local context to be used internally.
     */
    public VisitDetectionModule(Context context, LocationModuleHost host)
    {
        super(host);
        AppContext.init(context);
        clock = SdkLocator.getClock();
        // The config must be loaded before initMatchers and ActivityTrigger, which read their
        // thresholds from it.
        visitDetectionConfig = loadConfig();
        detectionModeListener = new EventListener<ModeEvent>(this) {
            @Override
            public void onEvent(ModeEvent event)
            {
                // Events reach this listener through its DetectionModeEvent subscription and
                // through VisitsModeModule answering the mode request posted in onStart, in both
                // cases as DetectionModeEvent.
                updateVisitConfig(((DetectionModeEvent) event).getConfig());
            }
        };
        visitStorage = new VisitStorage(AppContext.get());
        wifiScanListener = new WifiScanUpdateListener();
        gpsListener = new LocationUpdateListener();
        geofenceListener = new GeofenceListener();
        activityListener = new ActivityEventHandler();
        // initMatchers runs before the ScanHistory is built because the builder takes wifiMatcher,
        // which is still null before this call.
        initMatchers();
        activityTrigger = new ActivityTrigger(visitDetectionConfig.getActivityRecognitionMinConfidence());
        scanHistory = new ScanHistory.Builder()
                .setContext(context)
                .setStorage(visitStorage)
                .setData(wifiMatcher)
                .setSettings(visitDetectionConfig)
                .build();
    }

    private final CancellableTask registerTask = new CancellableTask()
    {
        @Override
        public void onRun()
        {
            // Re-checks both conditions when it runs; if they still fail, this task registers
            // nothing.
            if (isModuleEnabled() && hasLocationPermission()) {
                registerListeners();
            }
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Subscribed unconditionally, unlike the data listeners, so config updates arrive even
        // while detection is disabled or lacks permission.
        host.subscribe(DetectionModeEvent.class, detectionModeListener);
        if (isModuleEnabled() && hasLocationPermission()) {
            registerListeners();
        } else {
            host.schedule(this, registerTask, RETRY_DELAY_MILLIS, TimeUnit.MILLISECONDS);
        }
    }

    private final CancellableTask startTask = new CancellableTask()
    {
        @Override
        public void onRun()
        {
            if (isModuleEnabled() && hasLocationPermission()) {
                startDetection();
            }
        }
    };

    @Override
    public void onStart()
    {
        // Mode type 0 requests the detection mode
        host.post(new VisitsModeRequest(0, detectionModeListener));
        // Detection starts right away only when enabled and permitted; otherwise startTask repeats
        // the same check after RETRY_DELAY_MILLIS.
        if (isModuleEnabled() && hasLocationPermission()) {
            startDetection();
        } else {
            host.schedule(this, startTask, RETRY_DELAY_MILLIS, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onDestroy()
    {
        // Pending retries are cancelled first so neither can register listeners or start detection
        // after teardown.
        startTask.cancel();
        registerTask.cancel();
        host.unsubscribe(WifiScanBatchEvent.class, wifiScanListener);
        host.unsubscribe(LocationEvent.class, gpsListener);
        host.unsubscribe(GeofencingEventWrapper.class, geofenceListener);
        host.unsubscribe(DetectionModeEvent.class, detectionModeListener);
        host.unsubscribe(ActivityDetectedEvent.class, activityListener);
        detach();
    }

    @Override
    public void onStop()
    {
    }

    private void initMatchers()
    {
        // Wi-Fi gets both a scorer and a trigger; GPS gets only a scorer built with the configured
        // distance threshold and an empty trigger list.
        WifiMatcher wifiScorer = new WifiMatcher(visitDetectionConfig);
        WifiTrigger wifiTrigger = new WifiTrigger();
        GpsScorer gpsScorer = new GpsScorer(visitDetectionConfig.getGpsDistanceThreshold());
        wifiMatcher = new FingerprintMatcher<>(
        		Collections.singletonList(wifiScorer),
        		Collections.singletonList(wifiTrigger));
        gpsMatcher = new FingerprintMatcher<>(
        		Collections.singletonList(gpsScorer),
        		Collections.emptyList());
    }

    private void registerListeners()
    {
        host.subscribe(WifiScanBatchEvent.class, wifiScanListener);
        host.subscribe(LocationEvent.class, gpsListener);
        host.subscribe(GeofencingEventWrapper.class, geofenceListener);
        host.subscribe(ActivityDetectedEvent.class, activityListener);
    }

    private void startDetection()
    {
        // Clearing activityData means a vehicle or bicycle activity seen before this start cannot
        // hold back processing through hasStableActivity.
        activityData = null;
        scanHistory.load();
        host.post(new LocationHolder(activityListener));
    }

    private boolean areProvidersReady()
    {
        // True only when both providers reported a status instead of data, the case
        // processFingerprint answers with state 4.
        return wifiReady && gpsReady;
    }

    private void onActivityDetected(ActivityDetectedEvent activityEvent)
    {
        if (activityEvent != null)
        {
            activityData = activityEvent.getActivity();
            // The trigger is evaluated on activity alone, with no fingerprint.
            TriggerResult triggerResult = activityTrigger.evaluate(null, activityData);
            // An in-transit trigger from activity skips scanning and goes straight to the state 1
            // path with a null current fingerprint and the stored last fingerprint, emitting an
            // exit if the stored state is 2.
            if (triggerResult.isTriggeredInTransit())
            {
                Integer lastState = visitStorage.getLastState();
                OutdoorFingerprint lastFingerprint = visitStorage.getLastFingerprint();
                handleStationaryFingerprint(lastState, null, lastFingerprint, triggerResult.toMetadata());
                return;
            }
        }
        // Otherwise, including a null event, processing is queued when both inputs are present, or
        // the missing scans are requested.
        if(hasWifiData() && hasGpsData()){
            scheduleProcessing();
        } else {
            if(!wifiPending){
                requestWifiScan();
            }
            if(!gpsPending){
                requestLocationStop();
            }
        }
    }

    private void onGeofenceEvent(GeofencingEventWrapper geofencingEventWrapper) {
        // A geofence transition is handled exactly like a GPS location at the triggering location.
        onGpsLocation(geofencingEventWrapper.getTriggeringLocation());
    }

    private void onWifiScanBatch(WifiScanBatchEvent event)
    {
        Collection<NetworkScanResult> scanResults = event.getScanItems();
        // A null result list still clears wifiPending below, so a later trigger can request a new
        // scan.
        if (scanResults != null)
        {
            Collection<AccessPointMeasure> measures = AccessPointMeasure.fromScanResults(scanResults);
            WifiScan wifiScan = new WifiScan(measures, event.getConnection(), event.getTimestamp());
            // isWifiScanStale is true for a scan at most three minutes old, so this branch takes
            // scans older than that which are still newer than the stored Wi-Fi scan; a scan
            // timestamped five minutes ago is stored as a Wi-Fi-only last fingerprint and queues
            // no processing.
            if (!isWifiScanStale(wifiScan) && isWifiScanNewer(wifiScan))
            {
                cacheWifiScan(wifiScan);
            } else if (isNewWifiScan(wifiScan)) {
                pendingWifiScan = wifiScan;
                // With a scan in hand, processing is queued if GPS input exists, otherwise a GPS
                // request goes out unless one is already pending.
                if (hasGpsData()) {
                	scheduleProcessing();
                } else if (!gpsPending) {
                	requestLocationStop();
                }
            }
        }
        wifiPending = false;
    }

    private void onGpsLocation(Location location)
    {
        if (location != null)
        {
            GpsScan gpsScan = GpsScan.fromLocation(location);
            // A location matching the stored fingerprint's GPS scan within the relevant time is
            // ignored; gpsPending still clears below.
            if (isNewGpsScan(gpsScan))
            {
                pendingGpsScan = gpsScan;
                if (hasWifiData()) {
                	scheduleProcessing();
                } else if (!wifiPending) {
                	requestWifiScan();
                }
            }
        }
        gpsPending = false;
    }

    private boolean hasGpsData() {
        // A provider status counts as data here, so a provider that reported a status does not
        // block processing of the other one.
        return pendingGpsScan != null || gpsReady;
    }

    private boolean hasWifiData() {
        return pendingWifiScan != null || wifiReady;
    }

    private void processFingerprint()
    {
        // When neither provider supplied a scan, only state 4 is posted; no fingerprint is built
        // or saved.
        if (areProvidersReady())
        {
            dispatchState(4, null, null);
        }
        else if (!hasStableActivity())
        {
            // This branch is skipped while the last activity was a vehicle or bicycle, leaving the
            // state unchanged and no fingerprint saved.
            OutdoorFingerprint previousFingerprint = visitStorage.getLastFingerprint();
            Integer lastState = visitStorage.getLastState();
            // Elapsed realtime is the time base isTimeGapExceeded later compares between
            // fingerprints.
            long currentTimestamp = SystemClock.elapsedRealtime();
            // Either scan may be null when its provider reported a status instead of data.
            OutdoorFingerprint currentFingerprint = new OutdoorFingerprint(pendingWifiScan, pendingGpsScan, currentTimestamp);
            // A fingerprint the scan history reports as frequent counts as a visit at once, with a
            // cached_fp result of 1 as metadata, bypassing triggers and matchers.
            if (scanHistory.isFrequent(currentFingerprint))
            {
                MatchResult matchResult = new MatchResult("cached_fp", 1);
                handleNewVisit(lastState, currentFingerprint, previousFingerprint, matchResult.toMetadata());
            }
            else
            {
                // With no previous fingerprint there is nothing to compare, so the first run
                // always takes the state 1 path with empty metadata.
                if (previousFingerprint == null)
                {
                    handleStationaryFingerprint(lastState, currentFingerprint, null, new HashSet<MetadataEntry>());
                }
                else
                {
                    TriggerResult triggerResult = evaluateTriggers(previousFingerprint,
                            currentFingerprint);
                    // Triggers take precedence over matching: a stationary trigger starts a visit
                    // and an in-transit trigger takes the state 1 path.
                    if (triggerResult.isTriggeredStationary())
                    {
                        handleNewVisit(lastState, currentFingerprint, previousFingerprint, triggerResult.toMetadata());
                    }
                    else if (triggerResult.isTriggeredInTransit())
                    {
                        handleStationaryFingerprint(lastState, currentFingerprint, previousFingerprint,
                                triggerResult.toMetadata());
                    }
                    else
                    {
                        MatchResult matchResult = matchFingerprints(previousFingerprint, currentFingerprint);
                        // Result 0 posts and stores state 3 without visit events, 1 goes to
                        // handleNewVisit and 2 to the state 1 path; any other value changes no
                        // state, but the fingerprint is still saved.
                        switch (matchResult.getResult())
                        {
                            case 0:
                                dispatchState(3, currentFingerprint, previousFingerprint);
                                visitStorage.saveLastState(3);
                                break;
                            case 1:
                                handleNewVisit(lastState, currentFingerprint, previousFingerprint, matchResult.toMetadata());
                                break;
                            case 2:
                                handleStationaryFingerprint(lastState, currentFingerprint, previousFingerprint, matchResult.toMetadata());
                                break;
                        }
                    }
                }
            }
            // Saved on every path of this branch, so the next run compares against this
            // fingerprint whatever was decided.
            visitStorage.saveLastFingerprint(currentFingerprint);
        }
        // Runs in every case, including after state 4 or a skipped branch, so each round consumes
        // its inputs and re-opens scheduleProcessing.
        resetState();
    }


    private void handleStationaryFingerprint(Integer lastState, OutdoorFingerprint currentFingerprint,
            OutdoorFingerprint previousFingerprint, Set<MetadataEntry> metadataEntrySet) {
        dispatchState(1, currentFingerprint, previousFingerprint);
        // An exit is emitted only when leaving state 2, and it carries the last visit fingerprint
        // and id from storage.
        if (lastState == 2) {
            emitExitEvent(currentFingerprint, previousFingerprint, metadataEntrySet);
        }
        visitStorage.saveLastState(1);
    }

    private void handleNewVisit(Integer lastState, OutdoorFingerprint currentFingerprint,
            OutdoorFingerprint previousFingerprint, Set<MetadataEntry> metadataEntrySet) {
        // When the previous fingerprint is close in time nothing happens at all, and no state is
        // posted or saved; with a relevant time of 600000 ms, fingerprints 120000 ms apart leave
        // the stored state as it was.
        if (previousFingerprint == null || isTimeGapExceeded(currentFingerprint, previousFingerprint)) {
            dispatchState(2, currentFingerprint, previousFingerprint);
            // A new visit is recorded when coming from state 1 or when the current fingerprint
            // does not match the last visit's; staying at the same visit only re-posts state 2.
            if (lastState == 1
                    || !matchFingerprints(visitStorage.getLastVisitFingerprint(), currentFingerprint).isMatch()) {
                // Moving straight from one visit to another first closes the old one with an exit
                // event carrying its stored fingerprint and id.
                if (lastState == 2)
                {
                    emitVisitEvent("exit", visitStorage.getLastVisitFingerprint(),
                            currentFingerprint, previousFingerprint, visitStorage.getLastVisitId(), metadataEntrySet);
                }
                // The new visit's fingerprint is stored and added to the scan history, and its id
                // is saved so a later exit can reference it.
                visitStorage.saveLastVisitFingerprint(currentFingerprint);
                scanHistory.addFingerprint(currentFingerprint);
                String visitId = UUID.randomUUID().toString();
                visitStorage.saveLastVisitId(visitId);
                emitVisitEvent("visit", null, currentFingerprint,
                        previousFingerprint, visitId, metadataEntrySet);
            }
            visitStorage.saveLastState(2);
        }
    }

    private void emitExitEvent(OutdoorFingerprint currentFingerprint, OutdoorFingerprint previousFingerprint,
                               Set<MetadataEntry> metadataEntrySet) {
        emitVisitEvent("exit", visitStorage.getLastVisitFingerprint(),
                currentFingerprint, previousFingerprint, visitStorage.getLastVisitId(), metadataEntrySet);
    }

    private TriggerResult evaluateTriggers(OutdoorFingerprint lastFingerprint, OutdoorFingerprint currentFingerprint)
    {
        TriggerResult wifiTriggerResult = wifiMatcher.findTrigger(lastFingerprint.getWifiScan(),
                currentFingerprint.getWifiScan());
        TriggerResult gpsTriggerResult = gpsMatcher.findTrigger(lastFingerprint.getGpsScan(),
                currentFingerprint.getGpsScan());
        // The Wi-Fi trigger wins whenever it fires; otherwise the GPS result is returned,
        // triggered or not.
        return wifiTriggerResult.isTriggered() ? wifiTriggerResult : gpsTriggerResult;
    }

    private MatchResult matchFingerprints(OutdoorFingerprint lastFingerprint, OutdoorFingerprint currentFingerprint)
    {
        MatchResult matchResult;
        if (lastFingerprint == null)
        {
            // With no stored fingerprint to compare, the result is cached_fp with code 0.
            matchResult = new MatchResult("cached_fp", 0);
        }
        else
        {
            MatchResult wifiMatchResult = wifiMatcher.findMatch(lastFingerprint.getWifiScan(), currentFingerprint
                    .getWifiScan());
            MatchResult gpsMatchResult = gpsMatcher.findMatch(lastFingerprint.getGpsScan(), currentFingerprint
                    .getGpsScan());
            
            // The GPS result is chosen when it outranks Wi-Fi and is non-empty, or when the Wi-Fi
            // result is empty at equal or higher priority; an empty GPS result with strictly
            // higher priority still falls back to Wi-Fi.
            int wifiPriority = wifiMatcher.getBestPriority();
            int gpsPriority = gpsMatcher.getBestPriority();
            
        	// With equal priorities, the wifi result is used unless it is empty.
        	if (wifiPriority >= gpsPriority && !wifiMatchResult.isEmpty())
        		matchResult = wifiMatchResult;
        	else if (gpsPriority > wifiPriority && gpsMatchResult.isEmpty())
        		matchResult = wifiMatchResult;
            else
        		matchResult = gpsMatchResult;
        }
        return matchResult;
    }

    private boolean isTimeGapExceeded(OutdoorFingerprint fingerprint1, OutdoorFingerprint fingerprint2)
    {
        long timeDifference = fingerprint1.getElapsedTimestamp() - fingerprint2.getElapsedTimestamp();
        // A non-positive gap, as when elapsed realtime restarts at boot, counts as exceeded just
        // like a gap of at least the relevant time.
        return (timeDifference <= 0 || timeDifference >= visitDetectionConfig.getRelevantTime());
    }

    private void dispatchState(int state, OutdoorFingerprint current, OutdoorFingerprint previous)
    {
        host.post(new MovingStateUpdateEvent(state, current, previous));
    }
    
    private void emitVisitEvent(String eventType, OutdoorFingerprint triggerFingerprint, OutdoorFingerprint currentFingerprint,
            OutdoorFingerprint lastFingerprint, String visitId, Set<MetadataEntry> metadataSet)
    {
        // Scans are listed in the order trigger, previous, current; null fingerprints and null
        // scans are skipped, so either list can be empty.
        List<WifiScan> wifiScanList = new ArrayList<>();
        List<GpsScan> gpsScanList = new ArrayList<>();
        if (triggerFingerprint != null)
        {
            collectFingerprint(triggerFingerprint, wifiScanList, gpsScanList);
        }
        if (lastFingerprint != null)
        {
            collectFingerprint(lastFingerprint, wifiScanList, gpsScanList);
        }
        if (currentFingerprint != null)
        {
            collectFingerprint(currentFingerprint, wifiScanList, gpsScanList);
        }
        // When true, the last GPS entry in the list is the current fingerprint's, since the
        // current fingerprint is collected last.
        boolean currentGps = currentFingerprint != null && currentFingerprint.getGpsScan() != null;
        VisitEvent2 visitEvent = new VisitEvent2.VisitEventBuilder()
                .setWifiScanList(wifiScanList)
                .setGpsScanList(gpsScanList)
                .setEventType(eventType)
                .setCurrentGps(currentGps)
                .setVisitId(visitId)
                .setMetadataEntrySet(metadataSet)
                .build();
        host.post(visitEvent);
    }

    // Add wifi scan and gps scan to respective lists if not null.
    private void collectFingerprint(OutdoorFingerprint outdoorFingerprint, List<WifiScan> wifiScanList, List<GpsScan> gpsScanList)
    {
        addIfNotNull(wifiScanList, outdoorFingerprint.getWifiScan());
        addIfNotNull(gpsScanList, outdoorFingerprint.getGpsScan());
    }

    private <T> void addIfNotNull(List<T> list, T element)
    {
        if (element != null)
        {
            list.add(element);
        }
    }

    private void resetState()
    {
        // Clears the inputs, request flags, provider readiness and the scheduling guard; without
        // this, old scans would feed the next round and scheduleProcessing would stay blocked.
        pendingWifiScan = null;
        pendingGpsScan = null;
        wifiPending = false;
        gpsPending = false;
        wifiReady = false;
        gpsReady = false;
        stateUpdateScheduled = false;
    }

    private void requestWifiScan()
    {
        host.post(ScanItemEvent.of(wifiScanListener));
        wifiPending = true;
    }

    private void requestLocationStop() {
        // The request is built by LocationRequestEvent.forStop for gpsListener; gpsPending blocks
        // repeats until a location arrives or processing resets.
        host.post(LocationRequestEvent.forStop(gpsListener));
        gpsPending = true;
    }

    private class WifiScanUpdateListener extends WifiScanListener
    {
        WifiScanUpdateListener()
        {
            super(VisitDetectionModule.this);
        }

        @Override
        public void onEvent(WifiScanBatchEvent event)
        {
            onWifiScanBatch(event);
        }

        @Override
        public void onStatus(LocationError status) {
            // A Wi-Fi status marks Wi-Fi input as satisfied without a scan, then continues with
            // GPS as a scan result would.
            wifiReady = true;
            if (hasGpsData()) {
            	scheduleProcessing();
            } else if (!gpsPending) {
            	requestLocationStop();
            }
        }
    }

    private class LocationUpdateListener extends LocationListener2
    {
        LocationUpdateListener()
        {
            super(VisitDetectionModule.this);
        }

        @Override
        public void onLocation(Location location, boolean isMock)
        {
            onGpsLocation(location);
        }

        @Override
        public void onStatus(LocationError status) {
            // A GPS status marks GPS input as satisfied and continues with Wi-Fi, mirroring the
            // Wi-Fi listener.
            gpsReady = true;
            if (hasWifiData()) {
            	scheduleProcessing();
            } else if (!wifiPending) {
            	requestWifiScan();
            }
        }

    }

    private class GeofenceListener extends EventListener<GeofencingEventWrapper>
    {
        GeofenceListener()
        {
            super(VisitDetectionModule.this);
        }

        @Override
        public void onEvent(GeofencingEventWrapper eventWrapper)
        {
            onGeofenceEvent(eventWrapper);
        }
    }

    private class ActivityEventHandler extends LocationEventHandler {

        public ActivityEventHandler()
        {
            super(VisitDetectionModule.this);
        }

        @Override
        public void onEvent(ActivityDetectedEvent event)
        {
            onActivityDetected(event);
        }

        @Override
        public void onStatus(LocationError locationError) {
            // An activity status, unlike an activity event, skips the trigger and requests both
            // scans, each only if not already pending.
            if (!wifiPending) {
                requestWifiScan();
            }
            if (!gpsPending) {
                requestLocationStop();
            }
        }
    }

    private boolean isNewWifiScan(WifiScan currentScan)
    {
        OutdoorFingerprint lastVisit = visitStorage.getLastFingerprint();
        // A scan is new if no Wi-Fi scan is stored, if it is at least the relevant time later than
        // the stored one, or if the Wi-Fi matcher finds no match; with a relevant time of 300000
        // ms, a scan 400000 ms later counts as new even at the same place.
        return (lastVisit == null || lastVisit.getWifiScan() == null || currentScan.getTimestamp() - lastVisit.getWifiScan().getTimestamp() >= visitDetectionConfig.getRelevantTime()
                || !wifiMatcher.findMatch(lastVisit.getWifiScan(), currentScan).isMatch());
    }

    private boolean isWifiScanStale(WifiScan wifiScan)
    {
        // True when the scan is at most RECENT_WINDOW_MILLIS old: a scan two minutes old gives
        // true, one four minutes old gives false.
        return clock.getCurrentTime() - wifiScan.getTimestamp() <= RECENT_WINDOW_MILLIS;
    }

    private boolean isWifiScanNewer(WifiScan scan)
    {
        OutdoorFingerprint lastWorkingFingerprint = visitStorage.getLastFingerprint();
        return lastWorkingFingerprint == null || lastWorkingFingerprint.getWifiScan() == null ||
                scan.getTimestamp() > lastWorkingFingerprint.getWifiScan().getTimestamp();
    }

    private boolean isNewGpsScan(GpsScan currentScan)
    {
        OutdoorFingerprint lastVisit = visitStorage.getLastFingerprint();
        return (lastVisit == null || lastVisit.getGpsScan() == null ||
                currentScan.getTimestamp() - lastVisit.getGpsScan().getTimestamp() >=
                        visitDetectionConfig.getRelevantTime() || !gpsMatcher.findMatch(lastVisit.getGpsScan(),
                        currentScan).isMatch());
    }

    private void cacheWifiScan(WifiScan scan) {
        OutdoorFingerprint lastFingerprint = visitStorage.getLastFingerprint();
        // The elapsed time is kept from the previous fingerprint, so caching a Wi-Fi scan does not
        // move the base isTimeGapExceeded measures from; the current elapsed time is used only
        // when nothing is stored.
        long elapsedTimestamp = lastFingerprint != null ? lastFingerprint.getElapsedTimestamp() : SystemClock.elapsedRealtime();
        OutdoorFingerprint outdoorFingerprint = new OutdoorFingerprint(scan, elapsedTimestamp);
        visitStorage.saveLastFingerprint(outdoorFingerprint);
    }

    private void scheduleProcessing() {
        if (!stateUpdateScheduled) {
            // Processing runs through host.execute rather than inline, and the guard set right
            // after keeps further arrivals from queuing a second run.
            host.execute(this, new Runnable() {
                @Override
                public void run() {
                    processFingerprint();
                }
            });
            stateUpdateScheduled = true;
        }
    }

    private void updateVisitConfig(VisitDetectionConfig visitDetectionConfig)
    {
        // An equal config is ignored; a changed one rebuilds matchers, the activity trigger and
        // the scan history in that order, since the history takes the new wifiMatcher, and then
        // reloads the history.
        if (!this.visitDetectionConfig.equals(visitDetectionConfig))
        {
            this.visitDetectionConfig = visitDetectionConfig;
            initMatchers();
            activityTrigger = new ActivityTrigger(visitDetectionConfig.getActivityRecognitionMinConfidence());
            scanHistory = new ScanHistory.Builder()
                    .setContext(AppContext.get())
                    .setStorage(visitStorage)
                    .setData(wifiMatcher)
                    .setSettings(visitDetectionConfig)
                    .build();
            scanHistory.load();
        }
    }

    private boolean hasStableActivity()
    {
        // True only for vehicle or bicycle activity; processFingerprint skips fingerprinting while
        // it holds.
        return activityData != null && (activityData.getType() == DetectedActivity.IN_VEHICLE || activityData
                .getType() == DetectedActivity.ON_BICYCLE);
    }

    private boolean isModuleEnabled()
    {
        VisitManagerConfig locationConfig = SdkLocator.getLocationConfig().getLocationConfig();
        // A missing manager config counts as enabled.
        return locationConfig != null ? locationConfig.isEnabled() : true;
    }

    private VisitDetectionConfig loadConfig()
    {
        VisitManagerConfig locationConfig = SdkLocator.getLocationConfig().getLocationConfig();
        // Without a manager config, a default VisitDetectionConfig is used.
        return locationConfig != null ? locationConfig.getVisitDetectionConfig() : new VisitDetectionConfig();
    }
    
    boolean hasLocationPermission() {
        return LocationUtils.hasLocationPermission(AppContext.get());
    }
}
