/*
 * Persisted configuration model whose five annotated sections are filled from server JSON under
 * the keys shown. buildConfig turns the sections into one LocationSdkConfig, and resetState
 * restores defaults, with a one-day sync interval and every section cleared or newly created.
 * getUniqueName supplies the name the model is stored under.
 */
package com.nornera.android.location.internal;

import android.content.Context;

import com.nornera.android.core.internal.DataConfig;
import com.nornera.android.core.internal.DataModel;
import com.nornera.android.core.internal.JsonModel;
import com.nornera.android.core.internal.UserApplicationsConfig;
import com.nornera.android.core.log.Logger;

public class LocationConfig extends DataModel
{
    public static final String                 TAG      = Logger.createTag(LocationSdkConfig.class);

    @JsonModel.ConfigKey(key = "scan_config")
    ScanConfig2 scanConfig;

    @JsonModel.ConfigKey(key = "serv_config")
    ServiceConfig2 serviceConfig;

    @JsonModel.ConfigKey(key = "ua_config")
    UserApplicationsConfig uaConfig;

    @JsonModel.ConfigKey(key = "vm_config")
    VenueConfig vmConfig;

    @JsonModel.ConfigKey(key = "analytics_config")
    DataConfig analyticsConfig;

    public LocationConfig(Context context)
    {
        super(context, 0);
    }

    /**
     * scanConfig, serviceConfig and vmConfig are dereferenced without null checks, so they must
     * exist; resetState is the code here that guarantees it. uaConfig and analyticsConfig are
     * passed through as they are, null included.
     */
    public LocationSdkConfig buildConfig()
    {
        return new LocationSdkConfig.LocationSdkConfigBuilder()
                .setScanConfig(scanConfig.toConfig())
                .setServiceConfig(serviceConfig.toConfig())
                .setUserApplicationsConfig(uaConfig)
                .setVisitManagerConfig(vmConfig.toConfig())
                .setLocationAnalyticsConfig(analyticsConfig)
                .build();
    }

    @Override
    public void resetState()
    {
        // Sets the resync interval back to one day.
        syncTime = ONE_DAY_MILLIS;

        // Existing section objects are reset in place instead of replaced, so any other holder of
        // the same reference also sees the defaults; only missing sections are created.
        if(scanConfig != null)
        {
            scanConfig.reset();
        }
        else
        {
            scanConfig =  new ScanConfig2();
        }

        if(serviceConfig != null)
        {
            serviceConfig.reset();
        }
        else
        {
            serviceConfig = new ServiceConfig2();
        }

        if(uaConfig != null)
        {
            uaConfig.resetToDefaults();
        }
        else
        {
            uaConfig = new UserApplicationsConfig();
        }

        if(vmConfig != null)
        {
            vmConfig.reset();
        }
        else
        {
            vmConfig =  new VenueConfig();
        }

        if(analyticsConfig != null)
        {
            analyticsConfig.resetToDefaults();
        }
        else
        {
            analyticsConfig = new DataConfig();
        }
    }

    /**
     * Synchronized so concurrent saves on the same instance run one at a time.
     */
    @Override
    public synchronized boolean save(Context context)
    {
        return super.save(context);
    }

    @Override
    public String getUniqueName()
    {
        return "LocationSdkConfig";
    }

    /**
     * Version changes leave the stored data untouched here.
     */
    @Override
    protected void onUpgrade(int oldVersion, String oldVersionName)
    {

    }

    @Override
    protected void onDowngrade(int oldVersion, String oldVersionName)
    {

    }
}
