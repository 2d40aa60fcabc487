/*
 * Groups the scan, service, user-applications, visit-manager and two logging configurations of the
 * location SDK in one object. It is built either with defaults through the public constructor or
 * from LocationSdkConfigBuilder, where each part left unset becomes a fresh default instance.
 * Parts are held by reference, so reset() and the two logging getters change the same objects a
 * caller passed in or got back. The logging getters fill in a missing endpoint, storage name, log
 * tag and batch size on demand, so the stored values can differ between two calls to equals or
 * hashCode.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.internal.ApiEndpoint;
import com.nornera.android.core.internal.DataConfig;
import com.nornera.android.core.internal.ErrorEndpoints;
import com.nornera.android.core.internal.UserApplicationsConfig;

public class LocationSdkConfig
{
    /**
     * Both endpoints are read once, when the class is initialised, and every instance shares them
     * as the fallback in the logging getters.
     */
    private static final ApiEndpoint criticalErrorLogger = ErrorEndpoints.getErrorEndpoint();
    private static final ApiEndpoint analyticsLogger = ApiEndpoints.getAnalyticsUrl();

    private ScanConfig scanConfig;
    private ServiceConfig serviceConfig;
    private UserApplicationsConfig userApplicationsConfig;
    private VisitManagerConfig visitManagerConfig;
    /**
     * Public and mutable, so any code may replace it, even with null; the getter below and reset()
     * both handle a null value.
     */
    public DataConfig locationAnalyticsConfig;
    public DataConfig criticalErrorConfig;

    /**
     * Every field is still null here, so reset() takes each else branch and creates a new default
     * object for every part.
     */
    public LocationSdkConfig()
    {
        reset();
    }

    /**
     * The builder has no critical error setting, so criticalErrorConfig always starts as a new
     * DataConfig here.
     */
    private LocationSdkConfig(LocationSdkConfigBuilder builder)
    {
        // A null from the builder means the setter was never called or was given null; in either
        // case the part gets its own default instance.
        scanConfig = (builder.scanConfig != null) ? builder.scanConfig : new ScanConfig();
        serviceConfig = (builder.serviceConfig != null) ? builder.serviceConfig : new ServiceConfig();
        userApplicationsConfig = (builder.userApplicationsConfig != null) ? builder.userApplicationsConfig : new UserApplicationsConfig();
        visitManagerConfig = (builder.visitManagerConfig != null) ? builder.visitManagerConfig : new VisitManagerConfig();
        locationAnalyticsConfig = (builder.locationAnalyticsConfig != null) ? builder.locationAnalyticsConfig : new DataConfig();
        criticalErrorConfig = new DataConfig();
    }

    public ScanConfig getScanConfig()
    {
        return scanConfig;
    }

    public ServiceConfig getServiceConfig()
    {
        return serviceConfig;
    }

    public UserApplicationsConfig getUserApplicationsConfig()
    {
        return userApplicationsConfig;
    }

    public VisitManagerConfig getVisitManagerConfig()
    {
        return visitManagerConfig;
    }

    /**
     * When the field is set, the defaults are written into that stored instance and stay there.
     * When it is null, a fresh DataConfig is filled and returned without being stored, so each
     * such call yields a new object. A batch size of 0 counts as unset, so an explicit 0 becomes
     * 2.
     */
    public DataConfig getLocationAnalyticsConfig()
    {
        DataConfig dataConfig = locationAnalyticsConfig != null ? locationAnalyticsConfig : new DataConfig();

        // Fill in defaults for values that were not set
        if (dataConfig.getEndpoint() == null)
        {
            dataConfig.setEndpoint(analyticsLogger);
        }
        if (dataConfig.getStorageName() == null)
        {
            dataConfig.setStorageName("NorneRaLocationAnalyticsLogs");
        }
        if (dataConfig.getLogTag() == null)
        {
            dataConfig.setLogTag("NorneRaLocationAnalyticsLogs");
        }
        if (dataConfig.getBatchSize() == 0)
        {
            dataConfig.setBatchSize(2);
        }

        return dataConfig;
    }

    /**
     * Uses the same fallback scheme as the analytics getter, with the error endpoint and its own
     * storage name and log tag, and updates the stored instance in place when one is present.
     */
    public DataConfig getCriticalErrorConfig()
    {
        DataConfig dataConfig = criticalErrorConfig != null ? criticalErrorConfig : new DataConfig();

        // Fill in defaults for values that were not set
        if (dataConfig.getEndpoint() == null)
        {
            dataConfig.setEndpoint(criticalErrorLogger);
        }

        if (dataConfig.getStorageName() == null)
        {
            dataConfig.setStorageName("NorneRaLocationCriticalErrorLogs");
        }

        if (dataConfig.getLogTag() == null)
        {
            dataConfig.setLogTag("NorneRaLocationCriticalError");
        }

        if (dataConfig.getBatchSize() == 0)
        {
            dataConfig.setBatchSize(2);
        }

        return dataConfig;
    }

    /**
     * Existing parts are reset in place rather than replaced, so objects shared with a builder
     * caller or returned by a getter are reset too. Null parts, as after the public constructor or
     * after null is assigned directly, are replaced by new defaults.
     */
    public void reset()
    {
        if(scanConfig != null)
        {
            scanConfig.reset();
        }
        else
        {
            scanConfig = new ScanConfig();
        }
        if(serviceConfig != null)
        {
            serviceConfig.reset();
        }
        else
        {
            serviceConfig = new ServiceConfig();
        }
        if(userApplicationsConfig != null)
        {
            userApplicationsConfig.reset();
        }
        else
        {
            userApplicationsConfig = new UserApplicationsConfig();
        }
        if(visitManagerConfig != null)
        {
            visitManagerConfig.reset();
        }
        else
        {
            visitManagerConfig = new VisitManagerConfig();
        }
        if(locationAnalyticsConfig != null)
        {
            locationAnalyticsConfig.reset();
        }
        else
        {
            locationAnalyticsConfig = new DataConfig();
        }
        if(criticalErrorConfig != null)
        {
            criticalErrorConfig.reset();
        }
        else
        {
            criticalErrorConfig = new DataConfig();
        }
    }

    /**
     * Two configs are equal when all six parts are pairwise equal, with null equal only to null;
     * getClass() keeps a subclass instance from comparing equal to this class.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocationSdkConfig that = (LocationSdkConfig) o;

        if (this.scanConfig != null ? !this.scanConfig.equals(that.scanConfig) : that.scanConfig != null)
        {
            return false;
        }
        if (this.serviceConfig != null ? !this.serviceConfig.equals(that.serviceConfig) : that.serviceConfig != null)
        {
            return false;
        }
        if (this.userApplicationsConfig != null ? !this.userApplicationsConfig.equals(that.userApplicationsConfig) : that.userApplicationsConfig != null)
        {
            return false;
        }
        if (this.visitManagerConfig != null ? !this.visitManagerConfig.equals(that.visitManagerConfig) : that.visitManagerConfig != null)
        {
            return false;
        }
        if (this.locationAnalyticsConfig != null ? !this.locationAnalyticsConfig.equals(that.locationAnalyticsConfig) : that.locationAnalyticsConfig != null)
        {
            return false;
        }
        return (this.criticalErrorConfig != null ? this.criticalErrorConfig.equals(that.criticalErrorConfig) : that.criticalErrorConfig == null);
    }

    /**
     * Folds the six part hashes in the same order as equals, multiplying by 31 at each step and
     * using 0 for a null part, so equal configs give equal hashes.
     */
    @Override
    public int hashCode()
    {
        int result = scanConfig != null ? scanConfig.hashCode() : 0;
        result = 31 * result + (serviceConfig != null ? serviceConfig.hashCode() : 0);
        result = 31 * result + (userApplicationsConfig != null ? userApplicationsConfig.hashCode() : 0);
        result = 31 * result + (visitManagerConfig != null ? visitManagerConfig.hashCode() : 0);
        result = 31 * result + (locationAnalyticsConfig != null ? locationAnalyticsConfig.hashCode() : 0);
        result = 31 * result + (criticalErrorConfig != null ? criticalErrorConfig.hashCode() : 0);

        return result;
    }

    /**
     * Calls toString() on each part directly, so every part must be non-null when this runs.
     */
    @Override
    public String toString()
    {
        return "LocationSdkConfig{" +
                "scanConfig=" + scanConfig.toString() +
                ", serviceConfig=" + serviceConfig.toString() +
                ", userApplicationsConfig=" + userApplicationsConfig.toString() +
                ", visitManagerConfig=" + visitManagerConfig.toString() +
                ", locationAnalyticsConfig=" + locationAnalyticsConfig.toString() +
                ", criticalErrorConfig=" + criticalErrorConfig.toString() +
                '}';
    }

    /**
     * Each setter returns the builder for chaining, and any part left unset or set to null becomes
     * a default in build().
     */
    public static class LocationSdkConfigBuilder
    {
        private ScanConfig scanConfig;
        private ServiceConfig serviceConfig;
        private UserApplicationsConfig userApplicationsConfig;
        private VisitManagerConfig visitManagerConfig;
        private DataConfig locationAnalyticsConfig;

        public LocationSdkConfigBuilder setScanConfig(ScanConfig scanConfig)
        {
            this.scanConfig = scanConfig;
            return this;
        }

        public LocationSdkConfigBuilder setServiceConfig(ServiceConfig serviceConfig)
        {
            this.serviceConfig = serviceConfig;
            return this;
        }

        public LocationSdkConfigBuilder setUserApplicationsConfig(UserApplicationsConfig userApplicationsConfig)
        {
            this.userApplicationsConfig = userApplicationsConfig;
            return this;
        }

        public LocationSdkConfigBuilder setVisitManagerConfig(VisitManagerConfig visitManagerConfig)
        {
            this.visitManagerConfig = visitManagerConfig;
            return this;
        }

        public LocationSdkConfigBuilder setLocationAnalyticsConfig(DataConfig locationAnalyticsConfig)
        {
            this.locationAnalyticsConfig = locationAnalyticsConfig;
            return this;
        }

        /**
         * Each call makes a new config, but the parts set on the builder are passed by reference,
         * so configs built from one builder share them.
         */
        public LocationSdkConfig build()
        {
            return new LocationSdkConfig(this);
        }
    }
}
