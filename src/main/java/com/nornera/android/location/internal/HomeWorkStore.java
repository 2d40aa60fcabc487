/*
 * Persists visit-mode state in one SharedPreferences store: the detection config and the
 * prediction scan request as JSON strings, the origin code and elapsed-time stamp of each one's
 * last change, and home and work access-point keys. Each object goes through a JSON wrapper
 * (LocationCacheConfig, VisitsPredictorConfig, WifiNetworkData) on save and back through it on
 * load. Every accessor fetches the store afresh through getModeStore, so the class keeps no cached
 * values. VisitsModeModule writes a config, its origin and its change time together and reads them
 * back when it loads its state.
 */
package com.nornera.android.location.internal;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.internal.JsonException;
import com.nornera.android.core.internal.SharedPreferencesManager;
import com.nornera.android.core.log.ErrorReporter;
import com.nornera.android.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkStore
{
    private static final String TAG = Logger.makeTag(HomeWorkStore.class);
    private ErrorReporter errorReporter;

    public HomeWorkStore(Context context)
    {
        // AppContext is initialised here because getModeStore resolves the preferences through
        // AppContext.get() on every call.
        AppContext.init(context);
        errorReporter = SdkLocator.getLogger();
    }

    public void saveDetectionConfig(VisitDetectionConfig visitDetectionConfig)
    {
        LocationCacheConfig locationCacheConfig = new LocationCacheConfig(visitDetectionConfig);
        SharedPreferencesManager.PreferenceStore store = getModeStore();
        try
        {
            store.putString("detection_mode", locationCacheConfig.parseToJSON().toString()).save();
        }
        catch (JsonException e)
        {
            // If the config cannot be serialised, the key is removed rather than left holding an
            // older value, so a later getDetectionConfig returns null instead of an outdated
            // config.
            store.remove("detection_mode").save();
        }
    }

    public VisitDetectionConfig getDetectionConfig()
    {
        SharedPreferencesManager.PreferenceStore store = getModeStore();
        // A missing key yields null; VisitsModeModule.loadState treats null as a reason to rebuild
        // the config from the provider.
        if (store.contains("detection_mode"))
        {
            try
            {
                LocationCacheConfig locationCacheConfig = new LocationCacheConfig(new JSONObject(store.getString
                        ("detection_mode")));
                return locationCacheConfig.toConfig();
            } catch (JSONException | JsonException e)
            {
                // Stored JSON that cannot be parsed or converted is deleted so the same failure
                // does not recur on every read; the method then falls through to return null.
                store.remove("detection_mode").save();
            }
        }
        return null;
    }

    public void saveLastDetectionChange(long time)
    {
        getModeStore().putLong("last_change_detection", time).save();
    }

    public long getLastDetectionChange()
    {
        // Zero is returned when no stamp was saved yet, so a missing stamp reads as elapsed time
        // zero.
        return getModeStore().getLongOrDefault("last_change_detection", 0L);
    }

    public void saveDetectionOrigin(int origin)
    {
        getModeStore().putInt("detection_origin", origin).save();
    }

    public int getDetectionOrigin()
    {
        // Origin 1 is the default, the code VisitsModeModule uses for provider-config refreshes,
        // so with nothing stored those refreshes are accepted.
        return getModeStore().getIntOrDefault("detection_origin", 1);
    }

    public void savePredictionConfig(ScanRequest predictionScanRequestConfig)
    {
        VisitsPredictorConfig visitsPredictorConfig = new VisitsPredictorConfig(predictionScanRequestConfig);
        SharedPreferencesManager.PreferenceStore store = getModeStore();
        try
        {
            store.putString("prediction_mode", visitsPredictorConfig.parseToJSON().toString()).save();
        } catch (JsonException e)
        {
            // Same handling as the detection config: a serialisation failure clears the key
            // instead of keeping an older request.
            store.remove("prediction_mode").save();
        }
    }

    public ScanRequest getPredictionConfig()
    {
        SharedPreferencesManager.PreferenceStore store = getModeStore();
        if (store.contains("prediction_mode"))
        {
            try
            {
                VisitsPredictorConfig visitsPredictorConfig = new VisitsPredictorConfig(new JSONObject(store.getString
                        ("prediction_mode")));
                return visitsPredictorConfig.toConfig();
            } catch (JSONException | JsonException e)
            {
                store.remove("prediction_mode").save();
            }
        }
        return null;
    }

    public void saveLastPredictionChange(long time)
    {
        getModeStore().putLong("last_change_prediction", time).save();
    }

    public long getLastPredictionChange()
    {
        return getModeStore().getLongOrDefault("last_change_prediction", 0L);
    }

    public void savePredictionOrigin(int origin)
    {
        getModeStore().putInt("prediction_origin", origin).save();
    }

    public int getPredictionOrigin()
    {
        return getModeStore().getIntOrDefault("prediction_origin", 1);
    }

    public void saveHomeWifi(AccessPointKey accessPointKey)
    {
        // Home and work share saveWifi and loadWifi and differ only in the preference key.
        saveWifi("home_wifi", accessPointKey);
    }

    public AccessPointKey getHomeWifi()
    {
        return loadWifi("home_wifi");
    }

    public void saveWorkWifi(AccessPointKey accessPointKey)
    {
        saveWifi("work_wifi", accessPointKey);
    }

    public AccessPointKey getWorkWifi()
    {
        return loadWifi("work_wifi");
    }

    private void saveWifi(String wifiKeyName, AccessPointKey accessPointKey)
    {
        WifiNetworkData wifiNetworkData = new WifiNetworkData(accessPointKey);
        SharedPreferencesManager.PreferenceStore store = getModeStore();
        try
        {
            store.putString(wifiKeyName, wifiNetworkData.parseToJSON().toString()).save();
        } catch (JsonException e)
        {
            // On serialisation failure the key is cleared so no earlier access point survives.
            store.remove(wifiKeyName).save();
        }
    }

    private AccessPointKey loadWifi(String wifiKeyName)
    {
        SharedPreferencesManager.PreferenceStore store = getModeStore();
        if (store.contains(wifiKeyName))
        {
            try
            {
                WifiNetworkData wifiNetworkData = new WifiNetworkData(new JSONObject(store.getString(wifiKeyName)));
                // A failure while parsing or converting removes the key and returns null, as for
                // the configs.
                return wifiNetworkData.toLocation();
            } catch (JSONException | JsonException e)
            {
                store.remove(wifiKeyName).save();
            }
        }
        return null;
    }

    private SharedPreferencesManager.PreferenceStore getModeStore()
    {
        try {
            // The store name is fixed, so every method of this class reads and writes the same
            // preferences file.
            return SharedPreferencesManager.getInstance(AppContext.get()).getStore("com.nornera.android.location.visits.VisitsModeDb");
        } catch (IllegalArgumentException e) {
            // The error is reported and the lookup repeated once with the same arguments; if that
            // second attempt throws too, the exception propagates to the caller.
            errorReporter.report(TAG, e, LocationInitializer.locationModule, false);
            return SharedPreferencesManager.getInstance(AppContext.get()).getStore("com.nornera.android.location.visits.VisitsModeDb");
        }
    }
}
