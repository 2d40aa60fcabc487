/*
 * Chooses and broadcasts the active visit-detection config and prediction scan request. Candidates
 * come from three sources tagged with origin codes: provider-config reads by refreshTask (1),
 * Wi-Fi scan batches (2) and visit results (3), the last two resolved through ModeManager. An
 * accepted change is persisted with its origin and elapsed-time stamp in HomeWorkStore and posted
 * as a DetectionModeEvent or PredictionModeEvent. At creation loadState restores the persisted
 * state unless it is missing or stale, and a module sending a VisitsModeRequest gets the current
 * config delivered to it alone.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.CancellableTask;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationModule;
import com.nornera.android.location.LocationModuleHost;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class VisitsModeModule extends LocationModule
{

    private static final String TAG = Logger.makeTag(VisitsModeModule.class);
    /**
     * Persisted configs whose last change is older than four hours are replaced in loadState.
     */
    static final long STALE_AFTER_MILLIS = TimeUnit.HOURS.toMillis(4);

    /**
     * Delay before refreshTask reads the provider config.
     */
    static long scanIntervalMillis = TimeUnit.SECONDS.toMillis(20);

    ModeManager modeManager;
    HomeWorkStore homeWorkStore;
    private LocationConfigProvider locationConfig;
    private ScanRequest predictionConfig;
    private VisitDetectionConfig detectionConfig;
    private EventListener<VisitsModeRequest> modeRequestListener;
    private EventListener<WifiScanBatchEvent> wifiScanListener;
    private EventListener<VisitResult> visitResultListener;

    private CancellableTask refreshTask = new CancellableTask()
    {
        @Override
        public void onRun()
        {
            // A null provider config leaves both configs unchanged.
            VisitManagerConfig config = locationConfig.getLocationConfig();
            if (config != null) {
                VisitDetectionConfig detection = config.getVisitDetectionConfig();
                ScanRequest prediction = config.getVisitPredictionConfig();
                // Provider refreshes use origin 1, so they replace a config only while the
                // persisted origin is also 1, or when no config is held.
                if (shouldUpdateDetection(detection, 1))
                {
                    detectionConfig = detection;
                    saveDetectionState(detection, 1, SystemClock.elapsedRealtime());
                    host.post(new DetectionModeEvent(detectionConfig));
                }
                if (shouldUpdatePrediction(prediction, 1))
                {
                    predictionConfig = prediction;
                    savePredictionState(prediction, 1, SystemClock.elapsedRealtime());
                    host.post(new PredictionModeEvent(predictionConfig));
                }
            }
        }
    };

    public VisitsModeModule(Context context, LocationModuleHost host)
    {
        super(host);
        AppContext.init(context);
        // HomeWorkStore is created before ModeManager, which receives it.
        homeWorkStore = new HomeWorkStore(context);
        modeManager = new ModeManager(context, homeWorkStore);
        locationConfig = SdkLocator.getLocationConfig();
        VisitManagerConfig config = locationConfig.getLocationConfig();
        // The provider or default configs serve until loadState in onCreate possibly replaces
        // them.
        initDetectionConfig(config);
        initPredictionConfig(config);
        modeRequestListener = new EventListener<VisitsModeRequest>(this)
        {
            @Override
            public void onEvent(VisitsModeRequest visitsModeRequest)
            {
                // Mode type 0 requests the detection mode
                if (visitsModeRequest.getModeType() == 0)
                {
                    registerDetectionListener(visitsModeRequest.getListener());
                }
                else
                {
                    registerPredictionListener(visitsModeRequest.getListener());
                }
            }
        };
        wifiScanListener = new EventListener<WifiScanBatchEvent>(this)
        {
            @Override
            public void onEvent(WifiScanBatchEvent event)
            {
                if (event != null)
                {
                    onWifiScans(event.getScanItems());
                }
            }
        };
        visitResultListener = new EventListener<VisitResult>(this)
        {
            @Override
            public void onEvent(VisitResult visitResult)
            {
                onVisitResult(visitResult);
            }
        };
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // State is loaded before subscribing so the first requests and scans are answered with the
        // restored configs.
        loadState();
        host.subscribe(VisitsModeRequest.class, modeRequestListener);
        host.subscribe(WifiScanBatchEvent.class, wifiScanListener);
        host.subscribe(VisitResult.class, visitResultListener);
    }

    @Override
    public void onStart()
    {
        // Both current configs are broadcast at start, and refreshTask is scheduled after
        // scanIntervalMillis.
        host.post(new PredictionModeEvent(predictionConfig));
        host.post(new DetectionModeEvent(detectionConfig));
        host.schedule(this, refreshTask, scanIntervalMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onDestroy()
    {
        // The refresh is cancelled first so it cannot post after teardown.
        refreshTask.cancel();
        host.unsubscribe(VisitsModeRequest.class, modeRequestListener);
        host.unsubscribe(WifiScanBatchEvent.class, wifiScanListener);
        host.unsubscribe(VisitResult.class, visitResultListener);
        detach();
    }

    @Override
    public void onStop()
    {
    }

    private void loadState()
    {
        detectionConfig = homeWorkStore.getDetectionConfig();
        predictionConfig = homeWorkStore.getPredictionConfig();
        long lastDetectionChange = homeWorkStore.getLastDetectionChange();
        long lastPredictionChange = homeWorkStore.getLastPredictionChange();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Persisted detection state is replaced once TimeUtils reports the four-hour window
        // elapsed since the stored stamp, or reports the current elapsed realtime, which restarts
        // at boot, as before that stamp.
        boolean resetConfigForDetection = TimeUtils.isIntervalElapsed(lastDetectionChange, elapsedRealtime, STALE_AFTER_MILLIS) ||
                TimeUtils.isBefore(elapsedRealtime, lastDetectionChange);
        boolean resetConfigForPrediction = TimeUtils.isIntervalElapsed(lastPredictionChange, elapsedRealtime, STALE_AFTER_MILLIS) ||
                TimeUtils.isBefore(elapsedRealtime, lastPredictionChange);
        VisitManagerConfig config = locationConfig.getLocationConfig();

        if (detectionConfig == null || resetConfigForDetection)
        {
            initDetectionConfig(config);
            // Rebuilt configs are saved with origin 1, so later provider refreshes are accepted
            // again.
            saveDetectionState(detectionConfig, 1, elapsedRealtime);
        }
        if (predictionConfig == null || resetConfigForPrediction)
        {
            initPredictionConfig(config);
            savePredictionState(predictionConfig, 1, elapsedRealtime);
        }
    }

    private void registerPredictionListener(EventListener<ModeEvent> predictionEventListener)
    {
        // postTo delivers only to the requesting listener, so other subscribers receive no
        // duplicate event.
        host.postTo(new PredictionModeEvent(predictionConfig), predictionEventListener);
    }

    private void registerDetectionListener(EventListener<ModeEvent> detectionEventListener)
    {
        host.postTo(new DetectionModeEvent(detectionConfig), detectionEventListener);
    }

    private void onWifiScans(Collection<NetworkScanResult> scanResults)
    {
        // ModeManager's result is adopted only if shouldUpdateDetection or shouldUpdatePrediction
        // accepts it, and a null result never is.
        VisitDetectionConfig detectionConfig = modeManager.resolveDetectionConfig(this.detectionConfig, scanResults);
        ScanRequest predictionConfig = modeManager.resolvePredictionConfig(this.predictionConfig, scanResults);

        if (shouldUpdateDetection(detectionConfig, 2))
        {
            this.detectionConfig = detectionConfig;
            saveDetectionState(detectionConfig, 2, SystemClock.elapsedRealtime());
            host.post(new DetectionModeEvent(this.detectionConfig));
        }
        if (shouldUpdatePrediction(predictionConfig, 2))
        {
            this.predictionConfig = predictionConfig;
            savePredictionState(predictionConfig, 2, SystemClock.elapsedRealtime());
            host.post(new PredictionModeEvent(this.predictionConfig));
        }
    }

    private void onVisitResult(VisitResult visitResult) {
        VisitDetectionConfig detectionConfig = modeManager.resolveDetectionConfig(this.detectionConfig, visitResult);
        ScanRequest predictionConfig = modeManager.resolvePredictionConfig(this.predictionConfig, visitResult);
        // Visit results use origin 3, which like Wi-Fi scans overrides a config whatever the
        // persisted origin is.
        if (shouldUpdateDetection(detectionConfig, 3))
        {
            this.detectionConfig = detectionConfig;
            saveDetectionState(detectionConfig, 3, SystemClock.elapsedRealtime());
            host.post(new DetectionModeEvent(this.detectionConfig));
        }
        if (shouldUpdatePrediction(predictionConfig, 3))
        {
            this.predictionConfig = predictionConfig;
            savePredictionState(predictionConfig, 3, SystemClock.elapsedRealtime());
            host.post(new PredictionModeEvent(this.predictionConfig));
        }
    }

    private void saveDetectionState(VisitDetectionConfig visitDetectionConfig, int origin, long change)
    {
        homeWorkStore.saveDetectionConfig(visitDetectionConfig);
        homeWorkStore.saveDetectionOrigin(origin);
        // Config, origin and stamp are written together, the set that loadState and the
        // shouldUpdate methods read back.
        homeWorkStore.saveLastDetectionChange(change);
    }

    private void savePredictionState(ScanRequest scanRequest, int origin, long change)
    {
        homeWorkStore.savePredictionConfig(scanRequest);
        homeWorkStore.savePredictionOrigin(origin);
        homeWorkStore.saveLastPredictionChange(change);
    }

    // Updates from origin 1 are only accepted while the persisted origin is also 1
    private boolean shouldUpdateDetection(VisitDetectionConfig detectionConfig, int origin)
    {
        int persistedOrigin = homeWorkStore.getDetectionOrigin();
        // After a Wi-Fi-driven change, with persisted origin 2, a refresh with origin 1 gets
        // accept false and is rejected, while origin 2 or 3 candidates pass.
        boolean accept = origin != 1 || persistedOrigin == 1;
        // Because && binds tighter than ||, with no current config any non-null candidate is taken
        // regardless of origin; otherwise it must be accepted and differ from the current one.
        return detectionConfig != null && (this.detectionConfig == null || accept
                && !this.detectionConfig.equals(detectionConfig));
    }

    private boolean shouldUpdatePrediction(ScanRequest scanRequest, int origin)
    {
        int persistedOrigin = homeWorkStore.getPredictionOrigin();
        boolean accept = origin != 1 || persistedOrigin == 1;
        // Same rule for the prediction request, using the persisted prediction origin.
        return scanRequest != null && (predictionConfig == null || accept
                && !predictionConfig.equals(scanRequest));
    }

    private void initDetectionConfig(VisitManagerConfig config)
    {
        if (config != null)
        {
            // The manager's detection config is taken when a manager config exists; otherwise a
            // builder default is used.
            detectionConfig = config.getVisitDetectionConfig();
        }
        else
        {
            detectionConfig = new VisitDetectionConfig.VisitDetectionConfigBuilder().build();
        }
    }

    private void initPredictionConfig(VisitManagerConfig config)
    {
        if (config != null)
        {
            predictionConfig = config.getVisitPredictionConfig();
        }
        else
        {
            predictionConfig = new ScanRequest.ScanRequestBuilder().build();
        }
    }
}
