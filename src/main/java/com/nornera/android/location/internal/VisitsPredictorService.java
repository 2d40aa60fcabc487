/*
 * Places geofences around the device's latest position and schedules wake-up alarms whose delay
 * grows with how many dwell wake-ups were recorded recently. onStart begins monitoring only when
 * the visit manager config is enabled and the location provider is on, and otherwise retries later
 * through periodicTask. startMonitoring subscribes the action and location listeners, schedules a
 * recurring alarm whose action handleAction treats as a reset, posts a geofence request and
 * reloads saved dwell timestamps. Location events lead to handleDetectedPlace or
 * handleCoordinates, which build geofences, while alarm actions reaching handleAction record dwell
 * times, reset state or set the retrying flag; the dwell queue, last radius and last sleep time
 * are persisted in VisitStorage.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.internal.Scheduler;
import com.nornera.android.core.internal.TaskInfo;
import com.nornera.android.core.util.CancellableTask;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.ActionEvent;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationModule;
import com.nornera.android.location.LocationModuleHost;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.location.LocationStatus;
import com.nornera.android.location.ScanCallback;
import com.nornera.android.location.geofencing.GeofenceIds;
import com.nornera.android.location.geofencing.GeofenceUtils;

import java.util.Collections;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

/**
 * Predicts visits by placing geofences around the last known position of the device and
 * scheduling wake-up alarms, backing off between attempts.
 */
public class VisitsPredictorService extends LocationModule {

    private static final String TAG = Logger.tag(VisitsPredictorService.class);

    /**
     * Used in onStop as both the repeat interval and the first delay of the alarm with code 6.
     */
    static final long EXPIRY_MILLIS = TimeUnit.HOURS.toMillis(24);
    private static long RETRY_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(30);
    static final long WINDOW_MILLIS = TimeUnit.HOURS.toMillis(4);
    static final long DEFAULT_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(30);

    ProximityAlertManager visitDetector;
    EventListener<ActivityResult> resultListener;
    LocationListener2 locationCallback;
    VisitStorage predictorState;
    ScheduleDelayCalculator delayCalculator;
    /**
     * Times at which a dwell wake-up action arrived, kept as a min-heap so peek gives the oldest.
     * The capacity argument is only an initial size, not a limit, and PriorityQueue rejects a
     * capacity below 1, so maxRuns must be at least 1.
     */
    Queue<Long> dwellTimestamps;
    DistanceCalculator distanceCalculator;
    ScanCallback<ScanResult> geofenceListener;
    /**
     * Set when an activity result reports state 2 while the last stored state is 2; like retrying,
     * it makes computeRadius grow the radius instead of using the base one.
     */
    boolean stationary;
    boolean retrying;
    ScanRequest config;
    /**
     * Centre of the most recent geofence, reused by reapplyGeofence after a config change.
     */
    GpsFix lastPoint;
    private Scheduler jobScheduler;
    private EventListener<ActionEvent> detectedActivityListener;
    private EventListener<LocationEvent> locationEventListener;
    private EventListener<Event> rawEventListener;

    /**
     * Re-checks readiness when it fires and starts monitoring only if both checks now pass.
     */
    private final CancellableTask periodicTask = new CancellableTask() {
        @Override
        public void run() {
            if (isLocationReady() && isLocationEnabled()) {
                startMonitoring();
            }
        }
    };

    /**
     * AppContext is set first because the storage, the proximity manager and later checks read the
     * context from it, and the config must be loaded before the queue and the calculators are
     * built from it.
     */
    public VisitsPredictorService(Context context, LocationModuleHost host) {
        super(host);
        AppContext.setContext(context);
        this.config = loadConfig();
        this.predictorState = new VisitStorage(AppContext.getContext());
        this.visitDetector = new ProximityAlertManager(AppContext.getContext());
        this.dwellTimestamps = new PriorityQueue<>(config.getMaxRuns());
        this.delayCalculator = new ScheduleDelayCalculator(config.getMeaningfulTimes());
        this.distanceCalculator = new DistanceCalculator(config.getDwellTime(),
                config.getTransitRadius(),
                config.getTransitMaxRadius());
        this.geofenceListener = new ScanCallback<ScanResult>(this) {
            @Override
            public void onScan(ScanResult result) {

            }

            @Override
            public void onError(LocationStatus status) {
                // A geofence error rebuilds the schedule from scratch when the last stored state
                // is 2, and otherwise only schedules the next wake-up with the current backoff.
                if (predictorState.getLastState() == 2) {
                    resetAndReschedule();
                } else {
                    scheduleWakeup(computeWaitMillis());
                }
            }
        };
        this.resultListener = new EventListener<ActivityResult>(this) {
            @Override
            public void onEvent(ActivityResult event) {
                handleActivityResult(event);
            }
        };
        this.locationCallback = new LocationListener2(this) {
            @Override
            public void onStatus(LocationStatus status) {
                resetAndReschedule();
            }

            @Override
            public void onLocation(Location location, boolean cold) {
                handleLocation(location);
            }
        };
        this.detectedActivityListener = new EventListener<ActionEvent>(this) {
            @Override
            public void onEvent(ActionEvent event) {
                handleAction(event.getAction());
            }
        };
        this.locationEventListener = new EventListener<LocationEvent>(this) {
            @Override
            public void onEvent(LocationEvent event) {
                handleLocationEvent(event);
            }
        };
        this.rawEventListener = new EventListener<Event>(this) {
            @Override
            public void onEvent(Event payload) {
                // The cast holds because this listener is subscribed only for ConfigEvent in
                // onStart.
                ConfigEvent configEvent = (ConfigEvent) payload;
                updateConfig(configEvent.getConfig());
            }
        };
        this.jobScheduler = SdkLocator.getCoreSettings();
    }

    @Override
    public void onStart() {
        super.onStart();
        host.subscribe(ConfigEvent.class, rawEventListener);
        if (isLocationReady() && isLocationEnabled()) {
            startMonitoring();
        } else {
            long retryDelay = RETRY_DELAY_MILLIS;
            host.schedule(this, periodicTask, retryDelay, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onStop() {
        host.post(new SubscribeEvent(1, rawEventListener));
        // While location is unavailable, schedules the code 6 alarm, whose action handleAction
        // treats as a reset, every EXPIRY_MILLIS.
        if (!isLocationReady() || !isLocationEnabled()) {
            long expiryMillis = EXPIRY_MILLIS;
            scheduleAlarm(
                    "com.nornera.android.TZFJN0TP8SSVZ739B3I5",
                    expiryMillis,
                    expiryMillis,
                    6);
        }
    }

    @Override
    public void onDestroy() {
        periodicTask.cancel();
        // Dwell timestamps are persisted before release so restoreDwellTimestamps can reload them
        // when monitoring starts again.
        saveDwellTimestamps();
        host.unsubscribe(ActionEvent.class, this.detectedActivityListener);
        host.unsubscribe(LocationEvent.class, this.locationEventListener);
        host.unsubscribe(ConfigEvent.class, this.rawEventListener);
        release();
    }

    @Override
    public void onPause() {
        // Cancels both the wake-up alarm (code 5) and the reset alarm (code 6) and drops the
        // proximity alert, leaving only passive updates.
        this.jobScheduler.cancel(5);
        this.jobScheduler.cancel(6);
        visitDetector.removeProximityAlert();
        requestPassiveUpdates();
    }

    private void handleLocationEvent(LocationEvent event) {
        OutdoorFingerprint fingerprint = event.getFingerprint();
        // Types 1 and 3 clear the proximity alert and try a place geofence from the event's GPS
        // fix; type 2 geofences the fix directly or, with no GPS scan, asks for fresh location
        // updates; type 4 resets and reschedules; other types are ignored.
        switch (event.getType()) {
            case 1:
            case 3:
                visitDetector.removeProximityAlert();
                requestPassiveUpdates();
                // Without background permission, a fingerprint or a GPS scan, only the next
                // backoff wake-up is scheduled.
                if (isBackgroundAllowed() && fingerprint != null && fingerprint.getGpsScan() != null) {
                    GpsFix location = fingerprint.getGpsScan().toLocation();
                    if (location != null) {
                        handleDetectedPlace(event.getPlaceFingerprint(), fingerprint);
                    } else {
                        scheduleWakeup(computeWaitMillis());
                    }
                } else {
                    scheduleWakeup(computeWaitMillis());
                }
                break;
            case 2:
                if (fingerprint != null && fingerprint.getGpsScan() != null) {
                    GpsFix location = fingerprint.getGpsScan().toLocation();
                    if (location != null) {
                        handleCoordinates(
                                location.getLatitude(),
                                location.getLongitude());
                    } else {
                        resetAndReschedule();
                    }
                } else {
                    requestLocationUpdates();
                }
                break;
            case 4:
                resetAndReschedule();
                break;
            default:
                break;
        }
    }

    void handleActivityResult(ActivityResult result) {
        if (predictorState.getLastState() == 2 && result != null && result.getState() == 2) {
            stationary = true;
        }
    }

    private void handleLocation(Location location) {
        if (location != null) {
            handleCoordinates(
                    location.getLatitude(),
                    location.getLongitude());
        } else {
            resetAndReschedule();
        }
    }

    private void requestLocationUpdates() {
        host.post(LocationRequestEvent.forStart(this.locationCallback));
    }

    /**
     * Routes alarm and system actions: the wake-up action from scheduleWakeup records a dwell
     * time, the action of the code 6 alarm or a completed boot resets all state, and a third
     * action sets retrying so the next radius is doubled. Null and unknown actions are ignored.
     */
    void handleAction(String action) {
        if (action != null) {
            switch (action) {
                case "com.nornera.android.YX7U1M9MF8KLAKRJMY7A":
                    recordDwellTime(System.currentTimeMillis());
                    break;
                case "com.nornera.android.TZFJN0TP8SSVZ739B3I5":
                case Intent.ACTION_BOOT_COMPLETED:
                    reset();
                    break;
                case "com.nornera.android.QM7IBLWF3JWKRO7PWOZB":
                    retrying = true;
                    break;
                default:
                    break;
            }
        }
    }

    private void startMonitoring() {
        host.subscribe(ActionEvent.class, detectedActivityListener);
        host.subscribe(LocationEvent.class, locationEventListener);
        long windowMillis = WINDOW_MILLIS;
        // Requests a reset every WINDOW_MILLIS for as long as monitoring runs.
        scheduleAlarm(
                "com.nornera.android.TZFJN0TP8SSVZ739B3I5",
                windowMillis,
                windowMillis,
                6);

        registerRequests();
        // Runs last and replaces the queue with the saved timestamps, so anything held only in the
        // current queue is discarded.
        restoreDwellTimestamps();
    }

    private void registerRequests() {

        GeofenceRequest request = new GeofenceRequest.Builder()
                .setType(1)
                .setListener(resultListener)
                .build();

        host.post(request);
    }

    boolean isGeofencingSupported() {
        return GeofenceUtils.isSupported(AppContext.getContext());
    }

    private void handleDetectedPlace(
            OutdoorFingerprint placeFingerprint,
            OutdoorFingerprint fingerprint) {
        // Without geofencing support no place geofence can be placed, so it falls back to a
        // backoff wake-up.
        if (isGeofencingSupported()) {
            createGeofenceForPlace(placeFingerprint, fingerprint);
        } else {
            scheduleWakeup(computeWaitMillis());
        }
    }

    /**
     * Prefers a geofence; without geofencing support it tries a proximity alert when pa_enabled is
     * set, and resets and reschedules when that alert cannot be added or the option is off.
     */
    private void handleCoordinates(double latitude, double longitude) {
        if (isGeofencingSupported()) {
            createGeofence(latitude, longitude);
        } else if (config.isPaEnabled()) {
            if (!tryCachedGeofence(latitude, longitude)) {
                resetAndReschedule();
            }
        } else {
            resetAndReschedule();
        }
    }

    /**
     * Clears the in-memory and stored dwell history and the stored sleep time, cancels the pending
     * wake-up (code 5) and schedules a new one with the meaningful-time delay of computeSyncDelay
     * rather than the backoff.
     */
    private void resetAndReschedule() {
        dwellTimestamps = new PriorityQueue<>(config.getMaxRuns());
        jobScheduler.cancel(5);
        predictorState.clearLastSleepTime();
        predictorState.clearAlarmQueue();
        scheduleWakeup(computeSyncDelay());
    }

    private void createGeofenceForPlace(OutdoorFingerprint placeFingerprint,
                                        OutdoorFingerprint fingerprint) {
        // The radius comes from DistanceCalculator comparing the place fingerprint with the
        // current one; the caller has already checked that the GPS scan and its location are not
        // null.
        double radius = distanceCalculator.calculate(placeFingerprint, fingerprint);
        double latitude = fingerprint.getGpsScan().toLocation().getLatitude();
        double longitude = fingerprint.getGpsScan().toLocation().getLongitude();
        lastPoint = new GpsFix.Builder()
                .setLatitude(latitude)
                .setLongitude(longitude)
                .build();
        // The backoff wake-up is scheduled before the dwell geofence is posted; geofenceListener
        // handles any error from the request.
        scheduleWakeup(computeWaitMillis());
        Geofence geofence = buildGeofence(latitude, longitude, radius, true);
        GeofenceRequest request = new GeofenceRequest.Builder()
                .setType(1)
                .setCallback(geofenceListener)
                .setListener(resultListener)
                .setGeofences(Collections.singletonList(geofence))
                .build();
        host.post(request);
    }

    private void createGeofence(double latitude, double longitude) {
        lastPoint = new GpsFix.Builder()
                .setLatitude(latitude)
                .setLongitude(longitude)
                .build();
        // The radius must be computed before stationary is cleared, since computeRadius reads it
        // to decide whether to double the last radius.
        double radius = computeRadius();
        stationary = false;
        requestPassiveUpdates();
        // Clears the dwell history and reschedules, so the exit geofence starts a fresh backoff
        // cycle.
        resetAndReschedule();
        Geofence geofence = buildGeofence(latitude, longitude, radius, false);
        GeofenceRequest request = new GeofenceRequest.Builder()
                .setType(1)
                .setCallback(geofenceListener)
                .setListener(resultListener)
                .setGeofences(Collections.singletonList(geofence))
                .build();
        host.post(request);
    }

    private boolean tryCachedGeofence(double latitude, double longitude) {
        // Computed while retrying is still set, so a pending retry doubles this radius before the
        // flag is cleared.
        float radius = computeRadius();

        retrying = false;
        visitDetector.removeProximityAlert();
        resetAndReschedule();

        return visitDetector.addProximityAlert(latitude, longitude, radius);
    }

    /**
     * Picks the delay from the number of dwell timestamps. With latency 60,000, maxLatency
     * 3,600,000, expThreshold 3, maxRuns 5 and a nonzero transit backoff: count 0 or 1 gives
     * 60,000, count 2 gives 120,000, count 3 gives 120,000 and count 4 gives 240,000. At count 5
     * it waits until the oldest timestamp is maxLatency old, e.g. 3,000,000 if that timestamp is
     * ten minutes old. The result is clamped and saved as the last sleep time.
     */
    private long computeWaitMillis() {
        int count = dwellTimestamps.size();

        long millis;

        // Linear backoff below the exponential threshold, exponential above it
        if (count >= config.getMaxRuns()) {
            millis = dwellTimestamps.peek() + config.getMaxLatency() - System.currentTimeMillis();
        } else if (count >= config.getExpThreshold()) {
            millis = exponentialDelay(count, config.getExpThreshold());
        } else {
            millis = linearDelay(count);
        }

        // Clamps to the range from latency to maxLatency; the max is applied last, so latency wins
        // if it exceeds maxLatency, and a negative wait from an old entry becomes latency.
        millis = Math.max(Math.min(config.getMaxLatency(), millis), config.getLatency());

        predictorState.saveLastSleepTime(millis);

        return millis;
    }

    /**
     * count is at least min here, so the exponent is at least 1 and the delay at least twice the
     * latency.
     */
    private long exponentialDelay(int count, int min) {
        return config.getLatency() * (long) Math.pow(2, (count - min + 1));
    }

    private long linearDelay(int count) {
        // Counts 0 and 1 both give latency; each further count adds one more latency unless the
        // transit backoff is zero.
        int num = count > 0 ? count - 1 : 0;
        return config.getTransitBackoff() == 0 ?
                config.getLatency() :
                config.getLatency() + num * config.getLatency();
    }

    /**
     * While stationary or retrying, the last stored radius is doubled, or the base radius is used
     * if none is stored, capped at maxRadius; with base 100 and max 500 this gives 100, 200, 400,
     * 500, 500. The value is stored so the doubling carries across calls.
     */
    private float computeRadius() {
        float radius;
        if (stationary || retrying) {
            float lastRadius = predictorState.getLastRadius();
            float newRadius = lastRadius > 0 ? lastRadius * 2 : config.getRadius();
            radius = Math.min(config.getMaxRadius(), newRadius);
        } else {
            radius = config.getRadius();
        }

        predictorState.saveLastRadius(radius);

        return radius;
    }

    /**
     * Clamps the meaningful-time delay to the range from latency to maxLatency, here applying the
     * min last, so maxLatency wins when the two bounds conflict.
     */
    private long computeSyncDelay() {
        return Math.min(
                config.getMaxLatency(),
                Math.max(config.getLatency(), delayCalculator.nextDelay())
        );
    }

    private Geofence buildGeofence(
            double latitude,
            double longitude,
            double radius,
            boolean dwell) {
        int transitionType;
        Geofence.Builder builder = Geofence.builder();
        // Dwell geofences use transition type 6 and take the dwell time, narrowed to int, as
        // loitering delay; plain ones use type 2. Each kind gets its own fixed id.
        if (dwell) {
            transitionType = 6;
            builder.setLoiteringDelay((int) config.getDwellTime());
        } else {
            transitionType = 2;
        }
        return builder
                .setId(dwell ? "visits_predictor_dwell_geofence_id" : "visits_predictor_geofence_id")
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setRadius(radius)
                .setExpirationDuration(-1L)
                .setTransitionTypes(transitionType)
                .setInitialTrigger(transitionType)
                .setReportedTransitions(transitionType)
                .setNotificationResponsiveness(config.getResponsivenessDelay())
                .build();
    }

    /**
     * Schedules the code 5 alarm, whose action handleAction records as a dwell time, first after
     * delay and then every DEFAULT_DELAY_MILLIS.
     */
    private void scheduleWakeup(long delay) {
        scheduleAlarm(
                "com.nornera.android.YX7U1M9MF8KLAKRJMY7A",
                DEFAULT_DELAY_MILLIS,
                delay,
                5);
    }

    private void recordDwellTime(long timestamp) {
        // Expired entries are purged first so they neither count toward the backoff nor get saved.
        purgeExpired();
        dwellTimestamps.add(timestamp);
        saveDwellTimestamps();
    }

    /**
     * Stores the queue as comma-separated values, e.g. 1000 and 2000 become "1000,2000" once the
     * trailing comma is removed; an empty queue stores an empty string. PriorityQueue iteration is
     * not sorted, which does not matter because restoring rebuilds the heap.
     */
    private void saveDwellTimestamps() {
        if (!dwellTimestamps.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (Long millis : dwellTimestamps) {
                builder.append(millis);
                builder.append(",");
            }
            builder.deleteCharAt(builder.lastIndexOf(","));
            predictorState.saveAlarmQueue(builder.toString());
        } else {
            predictorState.saveAlarmQueue("");
        }
    }

    private void restoreDwellTimestamps() {
        dwellTimestamps = new PriorityQueue<>(config.getMaxRuns());
        // Splitting an empty stored string yields one empty element, which the length check skips,
        // so no stored history gives an empty queue.
        String[] split = predictorState.getAlarmQueue().split(",");
        for (String aSplit : split) {
            if (aSplit.length() != 0) {
                dwellTimestamps.add(Long.valueOf(aSplit));
            }
        }
    }

    private void purgeExpired() {
        // Because the heap yields the oldest first, polling stops at the first timestamp that is
        // not expired.
        while (!dwellTimestamps.isEmpty() && isExpired(dwellTimestamps.peek())) {
            dwellTimestamps.poll();
        }
    }

    private boolean isExpired(long instant) {
        // A timestamp expires once it is more than maxLatency old; with maxLatency one hour, an
        // entry from 61 minutes ago is dropped.
        return instant <
                System.currentTimeMillis() - config.getMaxLatency();
    }

    /**
     * Unlike resetAndReschedule, it also clears both flags and the stored radius and removes the
     * proximity alert, and it schedules no new wake-up.
     */
    private void reset() {
        stationary = false;
        retrying = false;
        dwellTimestamps = new PriorityQueue<>(config.getMaxRuns());
        jobScheduler.cancel(5);
        predictorState.clearLastSleepTime();
        predictorState.clearAlarmQueue();
        predictorState.clearLastRadius();
        visitDetector.removeProximityAlert();
        requestPassiveUpdates();
    }

    /**
     * type is the alarm code that jobScheduler.cancel takes, interval is the repeat period and
     * latency is the first delay; every alarm built here targets LocationReceiver.
     */
    private void scheduleAlarm(String action, long interval, long latency, int type) {
        TaskInfo taskInfo = new TaskInfo.TaskInfoBuilder()
                .setAlarmCode(type)
                .setAction(action)
                .setDescription(GeofenceIds.forAction(action))
                .setInterval(interval)
                .setLatency(latency)
                .setAlarmReceivingClass(LocationReceiver.class)
                .build();
        jobScheduler.schedule(taskInfo);
    }

    private void requestPassiveUpdates() {
        GeofenceRequest request = new GeofenceRequest.Builder()
                .setType(2)
                .setListener(resultListener)
                .build();

        host.post(request);
    }

    private void updateConfig(ScanRequest newConfig) {
        // An equal config changes nothing. A new one rebuilds both calculators, but the dwell
        // queue keeps its entries.
        if (!config.equals(newConfig)) {
            config = newConfig;
            delayCalculator = new ScheduleDelayCalculator(newConfig.getMeaningfulTimes());
            distanceCalculator = new DistanceCalculator(newConfig.getDwellTime(), newConfig.getTransitRadius(), newConfig.getTransitMaxRadius());
            reapplyGeofence();
        }
    }

    private void reapplyGeofence() {
        // Rebuilds the exit geofence at the last point under the new settings, only when the
        // stored state is 2 and a geofence centre was recorded before.
        if (predictorState.getLastState() == 2 && lastPoint != null) {
            createGeofence(lastPoint.getLatitude(), lastPoint.getLongitude());
        }
    }

    private boolean isLocationReady() {
        LocationConfig locationConfig = SdkLocator.getLocationConfig();
        VisitManagerConfig visitConfig = locationConfig.getVisitManagerConfig();
        return visitConfig != null && visitConfig.isEnabled();
    }

    boolean isBackgroundAllowed() {
        // Passes when Validator.isBelowAndroid24 is true or tg_enabled is set.
        return Validator.isBelowAndroid24() || config.getTgEnabled();
    }

    private ScanRequest loadConfig() {
        LocationConfig locationConfig = SdkLocator.getLocationConfig();
        VisitManagerConfig visitConfig = locationConfig.getVisitManagerConfig();
        // Falls back to a default ScanRequest when no visit manager config exists.
        return visitConfig != null ?
                visitConfig.getVisitPredictionConfig() :
                new ScanRequest();
    }

    boolean isLocationEnabled() {
        return LocationUtils.isProviderEnabled(AppContext.getContext());
    }

}
