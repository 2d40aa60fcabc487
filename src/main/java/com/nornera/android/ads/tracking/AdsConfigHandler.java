/*
 * Fetches the ads SDK configuration and applies it. createRequest builds a JSON body holding the
 * stored app id and the device profile. sendData parses a response into the shared AdsSdkConfig,
 * pushes its analytics settings into the clock and the request signer, saves it and hands it to
 * the callback. Parse failures go through onError, which logs them and wraps them for the
 * callback. start passes this object to the DataController2 fetcher, and stop halts that fetcher
 * and clears the stored config.
 */
package com.nornera.android.ads.tracking;

import android.content.Context;

import com.nornera.android.ads.core.AdSdk;
import com.nornera.android.ads.core.AppIdStore;
import com.nornera.android.ads.profile.Profile;
import com.nornera.android.ads.profile.ProfileFactory;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.ErrorReporter;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.internal.Clock;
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
import com.nornera.android.core.internal.WrappedException;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class handling settings data which is sent to the server.
 */
public class AdsConfigHandler implements AdComponent {

    private static final String logTag = Logger.getTag(AdComponent.class);
    final AdsSdkConfig config;
    public DataController2 configFetcher;
    private ErrorReporter logger;
    private Clock sessionStore;
    private RequestSigner dateStore;

    /**
     * Class constructor.
     *
     * @param context      Context
     * @param logger       ErrorReporter
     * @param sessionStore Clock
     * @param dateStore    RequestSigner
     */
    public AdsConfigHandler(Context context, ErrorReporter logger, Clock sessionStore,
                            RequestSigner dateStore) {

        // The context is stored globally first, so the AppContext.get() calls below, and those in
        // start and stop, return it.
        AppContext.set(context);
        this.config = new AdsSdkConfig(AppContext.get());
        this.configFetcher = new DataController2(AppContext.get(),
                new ErrorParser(), this);
        this.logger = logger;
        this.sessionStore = sessionStore;
        this.dateStore = dateStore;
    }

    @Override
    public boolean start(ResultCallback2<DataModel> callback) {
        // Returns the fetcher's own result for the SETTINGS request; the outcome itself reaches
        // the callback.
        return this.configFetcher.start(AppContext.get(), SETTINGS, this, callback);
    }

    @Override
    public DataPacket createRequest(Context context, ResultCallback2<DataModel> callback) {

        String appId = AppIdStore.getAppId(context);
        JSONObject root = new JSONObject();
        Profile profile = ProfileFactory.getProfile(context);

        try {
            // With no stored app id the app_id key is left out entirely rather than written as
            // null.
            if (appId != null) {
                root.putOpt("app_id", appId);
            }
            // Any JSON failure, from app_id or from the profile, is reported to the callback as a
            // DataException and null is returned, so no packet is built.
            profile.appendTo(root);
        } catch (JSONException | JsonException exception) {
            callback.onError(new DataException(exception.getMessage()));
            return null;
        }

        // getBytes uses the platform default charset, matching the decoding in sendData.
        return new DataPacket(root.toString().getBytes(), 1);
    }

    @Override
    public void onRequestError(Context context, RequestError error) {
        //nothing todo
    }

    @Override
    public void sendData(Context context, byte[] response, ResultCallback2<
            DataModel> callback) {
        try {
            // Malformed JSON, or a config that fails its own parsing, is routed to onError, so
            // nothing is saved and the callback sees only the error.
            JSONObject json = new JSONObject(new String(response));
            this.config.parseFromJSON(json);

            // The timestamp is set only after a successful parse, so it marks the last applied
            // refresh in wall-clock milliseconds.
            this.config.lastUpdateTime = System.currentTimeMillis();
            // Both helpers read the freshly parsed analytics config and skip their work when it is
            // null.
            applyRefreshInterval();
            applyDataExpiry();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss z", Locale.US);
            sdf.setTimeZone(TimeZone.getDefault());
            // The config is saved before the callback runs, so a listener that reads the stored
            // config sees the new values.
            this.config.save(context);
            if (callback != null) {
                callback.onSuccess(this.config);
            }
        } catch (JSONException | JsonException exception) {
            this.onError(exception, callback);
        }
    }

    @Override
    public void onError(Throwable exception, ResultCallback2<DataModel> callback) {
        // Errors are logged under CONFIG_ERROR with the last flag false; with a null callback they
        // are only logged.
        this.logger.reportError(logTag, exception, AdSdk.CONFIG_ERROR, false);
        if (callback != null) {
            callback.onError(new WrappedException(exception));
        }
    }

    @Override
    public void stop() {
        configFetcher.stop();
        // Clearing goes through AppContext, so the context set in the constructor must still be
        // present.
        config.clear(AppContext.get());
    }

    @Override
    public ViewabilityConfig getPresenter() {
        return config.getViewabilityConfig();
    }

    @Override
    public DataConfig getTracker() {
        return config.getAnalyticsConfig();
    }

    @Override
    public String getName() {
        return "AdsConfigHandler";
    }

    /**
     * Passes the server timestamp of the analytics config to the clock.
     */
    private void applyRefreshInterval() {
        DataConfig trackingConfig = config.getAnalyticsConfig();

        if (trackingConfig != null) {
            long interval = trackingConfig.getServerTimestamp();
            sessionStore.setServerTime(interval);
        }
    }

    /**
     * Enables or disables request signing as set in the analytics config.
     */
    private void applyDataExpiry() {
        DataConfig trackingConfig = config.getAnalyticsConfig();

        if (trackingConfig != null) {
            dateStore.setRequestSigningEnabled(trackingConfig.isRequestSigningEnabled());
        }
    }
}
