package com.nornera.android.ads.tracking;

import android.content.Context;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.internal.ApiEndpoint;
import com.nornera.android.core.internal.DataConfig;
import com.nornera.android.core.internal.ErrorEndpoints;
import com.nornera.android.core.internal.JsonModel;
import com.nornera.android.core.internal.LocalOnly;
import com.nornera.android.core.internal.PersistedConfig;

/**
 * This class is responsible for storing the SDK's configs.
 */
public class AdsSdkConfig extends PersistedConfig {


    public static final String LOG_TAG = Logger.createTag(AdsSdkConfig.class);
    private static final ApiEndpoint criticalErrorDefaults = ErrorEndpoints.getErrorEndpoint();
    private static final ApiEndpoint analyticsDefaults = AdsEndpoints.getAnalyticsUrl();


    //  POJO
    @JsonModel.JsonField(key = "viewability_config")
    ViewabilityConfig viewabilityConfig;

    @LocalOnly
    private DataConfig criticalErrorConfig;

    @JsonModel.JsonField(key = "analytics_config")
    DataConfig analyticsConfig;


    /**
     * Creates the config for the given context.
     *
     * @param context This parameter is the application's context.
     */
    public AdsSdkConfig(Context context) {
        // 0 is passed to the parent config as given.
        super(context, 0);
    }


    /**
     * This method is responsible for creating the data config for when an error is found.
     *
     * @return the error data config for this SDK.
     */
    public DataConfig getCriticalErrorConfig() {
        DataConfig criticalErrorConfig = this.criticalErrorConfig;

        if (criticalErrorConfig == null)
            criticalErrorConfig = new DataConfig();

        if (criticalErrorConfig.getEndpoint() == null)
            criticalErrorConfig.setEndpoint(criticalErrorDefaults);

        if (criticalErrorConfig.getStorageName() == null)
            criticalErrorConfig.setStorageName("NorneRaAdsCriticalErrorLogs");

        if (criticalErrorConfig.getName() == null)
            criticalErrorConfig.setName("NorneRaAdsCriticalError");

        // Level 0 counts as unset, so a configured level of 0 always turns into 2.
        if (criticalErrorConfig.getLevel() == 0)
            criticalErrorConfig.setLevel(2);

        return criticalErrorConfig;
    }

    /**
     * This method is responsible for creating the analytics data config.
     *
     * @return analytics data config.
     */
    public DataConfig getAnalyticsConfig() {
        DataConfig analyticsConfig = this.analyticsConfig;

        if (analyticsConfig == null)
            analyticsConfig = new DataConfig();

        if (analyticsConfig.getEndpoint() == null)
            analyticsConfig.setEndpoint(analyticsDefaults);

        if (analyticsConfig.getStorageName() == null)
            analyticsConfig.setStorageName("NorneRaAdsAnalyticsLogs");

        if (analyticsConfig.getName() == null)
            analyticsConfig.setName("NorneRaAdsAnalyticsLogs");

        if (analyticsConfig.getLevel() == 0)
            analyticsConfig.setLevel(2);

        return analyticsConfig;
    }


    /**
     * Returns the viewability config.
     *
     * @return viewability config.
     */
    ViewabilityConfig getViewabilityConfig() {
        // May be null until the config is loaded or reset.
        return viewabilityConfig;
    }

    /**
     * Saves the properties.
     *
     * @param context This parameter is the application's context.
     * @return a boolean indicating if the properties were successfully saved.
     */
    @Override
    protected synchronized boolean save(Context context) {
        return super.save(context);
    }

    /**
     * This method is responsible for updating the configuration values.
     */
    @Override
    public void reset() {

        // Update local values.
        localValue = remoteValue;

        if (analyticsConfig != null)
            analyticsConfig.reset();
        else
            analyticsConfig = new DataConfig();

        if (viewabilityConfig != null)
            viewabilityConfig.reset();
        else
            viewabilityConfig = new ViewabilityConfig();

        if (criticalErrorConfig != null)
            criticalErrorConfig.reset();
        else
            criticalErrorConfig = new DataConfig();
    }

    /**
     * Overridden method to return the unique name.
     *
     * @return String returns the unique name.
     */
    @Override
    public String getUniqueName() {
        return "AdsSdkConfig";
    }


    @Override
    protected void onUpgrade(int oldVersion, String newVersion) {

    }


    @Override
    protected void onDowngrade(int newVersion, String oldVersion) {

    }
}
