/*
 * Keeps the location configuration current by loading the stored LocationConfig at construction
 * and refreshing it from the server. isReady starts a DataController2 fetch against
 * CONFIG_FACTORY, with this object acting as the request handler. createRequest builds the JSON
 * body, and sendData parses the reply, rebuilds currentConfig, pushes server time and the signing
 * flag to their collaborators, saves the model and reports success. Each getter reads
 * currentConfig, so it reflects the stored model at construction or the last successful response.
 */
package com.nornera.android.location.internal;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.internal.DataConfig;
import com.nornera.android.core.internal.DataController2;
import com.nornera.android.core.internal.DataException;
import com.nornera.android.core.internal.DataModel;
import com.nornera.android.core.internal.DataPacket;
import com.nornera.android.core.internal.ErrorParser;
import com.nornera.android.core.internal.JsonException;
import com.nornera.android.core.internal.RequestError;
import com.nornera.android.core.internal.RequestSigner;
import com.nornera.android.core.internal.ResultCallback2;
import com.nornera.android.core.internal.UserApplicationsConfig;
import com.nornera.android.core.internal.WrappedException;
import com.nornera.android.core.log.ErrorReporter;
import com.nornera.android.core.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationConfigManager implements LocationConfigHandler
{
    private static final String TAG = Logger.createTag(LocationConfigHandler.class);

    /**
     * Replaced as a whole on each successful response and never modified in place.
     */
    private LocationSdkConfig    currentConfig;
    private ErrorReporter        logger;
    private com.nornera.android.core.internal.Clock  uptimeTracker;
    private RequestSigner        dwellTimeTracker;

    LocationConfig locationConfig;

    DataController2 configFetcher;

    public LocationConfigManager(Context context, ErrorReporter logger, com.nornera.android.core.internal.Clock uptimeTracker, RequestSigner dwellTimeTracker)
    {
        AppContext.initialize(context);
        locationConfig = new LocationConfig(AppContext.get());
        // Built straight away so the getters work before any fetch completes.
        currentConfig = locationConfig.buildConfig();
        configFetcher = new DataController2(AppContext.get(), new ErrorParser(), this);

        this.logger = logger;
        this.uptimeTracker = uptimeTracker;
        this.dwellTimeTracker = dwellTimeTracker;
    }

    @Override
    public boolean isReady(ResultCallback2<DataModel> callback)
    {
        return configFetcher.start(AppContext.get(), CONFIG_FACTORY, this, callback);
    }

    @Override
    public DataPacket createRequest(Context context, ResultCallback2<DataModel> callback)
    {
        // Without a key the app_id field is omitted, while the profile data is always written.
        String authenticationKey = AuthenticationIdHolder.getAuthenticationKey(context);
        JSONObject request = new JSONObject();
        ProfileData profileData = ProfileDataProvider.getProfileData(context);

        try
        {
            if (authenticationKey != null)
            {
                request.put("app_id", authenticationKey);
            }
            profileData.toJson(request);
        }
        catch (JSONException | JsonException e)
        {
            callback.onFailure(new DataException(e.getMessage()));
            // A serialization failure is reported through the callback, and null is returned in
            // place of a packet.
            return null;
        }

        return new DataPacket(request.toString().getBytes(), 1);
    }

    @Override
    public void sendData(Context context, byte[] payload, ResultCallback2<DataModel> callback)
    {
        try
        {
            // new String and getBytes both use the platform default charset, which is UTF-8 on
            // Android.
            JSONObject responseBody = new JSONObject(new String(payload));

            locationConfig.parseFromJSON(responseBody);
            // Stamped before save so the persisted copy records when it was refreshed.
            locationConfig.lastUpdateTimestamp = System.currentTimeMillis();

            //rebuild config
            currentConfig = locationConfig.buildConfig();

            applyGlobalTimeout();
            applyMeaningfulTimes();

            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss z", Locale.US);
            TimeZone localTime = TimeZone.getDefault();
            simpleFormat.setTimeZone(localTime);

            // Saved after the collaborators are updated and before the callback, so a success
            // callback means the new config is persisted.
            locationConfig.save(context);
            if (callback != null)
            {
                callback.onSuccess(locationConfig);
            }
        }
        catch (JSONException | JsonException e)
        {
            onError(e, callback);
        }
    }

    private void applyGlobalTimeout()
    {
        DataConfig config = currentConfig.getLocationAnalyticsConfig();
        if (config != null)
        {
            // Passes the server timestamp to the clock; nothing happens when the response had no
            // analytics section.
            long globalTimeout = config.getServerTimestamp();
            uptimeTracker.setServerTime(globalTimeout);
        }
    }

    private void applyMeaningfulTimes()
    {
        DataConfig config = currentConfig.getLocationAnalyticsConfig();
        if (config != null)
        {
            // The request signer is switched on or off to match the server's signing flag.
            dwellTimeTracker.setEnabled(config.isRequestSigningEnabled());
        }
    }

    @Override
    public void onError(Throwable throwable, ResultCallback2<DataModel> callback)
    {
        logger.report(TAG, throwable, LocationInitializer.configurableModelsModule, false);
        if (callback != null)
        {
            // The callback may be null, in which case the error is only reported.
            callback.onFailure(new WrappedException(throwable));
        }
    }

    @Override
    public String getStorageKey()
    {
        return "LocationConfigHandler";
    }

    @Override
    public void onRegister(Context context, RequestError requestError)
    {

    }

    public DataConfig getAnalyticsConfig()
    {
        return currentConfig.getLocationAnalyticsConfig();
    }

    public ScanConfig getScanConfig()
    {
        return currentConfig.getScanConfig();
    }

    public ServiceConfig getServiceConfig()
    {
        return currentConfig.getServiceConfig();
    }

    public UserApplicationsConfig getUaConfig()
    {
        return currentConfig.getUserApplicationsConfig();
    }

    public VisitManagerConfig getVisitManagerConfig()
    {
        return currentConfig.getVisitManagerConfig();
    }

    @Override
    public void cancel()
    {
        // Stops the fetch, then clears the stored model; currentConfig is not reset, so the
        // getters keep returning the last values.
        configFetcher.stop();
        locationConfig.clear(AppContext.get());
    }
}
