/*
 * Configuration for uploading installed-application data. It holds the upload interval (default 7
 * days, 604,800,000 ms), whether installed-package upload is on (default false), whether system
 * apps are filtered (default true), and a fallback-method flag (default false). Each field is
 * bound to a JSON key, and equals and hashCode cover all four fields.
 */
package com.nornera.android.core.internal;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class UserApplicationsConfig extends JsonModel
{
    private static final boolean DEFAULT_INSTALLED_PKGS_ENABLED = false;
    private static final boolean DEFAULT_FILTER_SYS_APPS = true;
    private static final boolean DEFAULT_FALLBACK_METHOD_ENABLED = false;

    private static final long SERIAL_VERSION_UID = -7053347521090266038L;

    /**
     * Public, so other code can use the same seven-day default; TimeUnit gives 7 * 86,400,000 =
     * 604,800,000 ms.
     */
    public static final long DEFAULT_INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(7);

    /**
     * Package-private, so classes in this package can read or set it directly without going
     * through the getters.
     */
    @ConfigKey(key = "inter_upload")
    long intervalBetweenUploads;

    @ConfigKey(key = "inst_pkgs_enabled")
    boolean installedPkgsEnabled;

    @ConfigKey(key = "filter_sys_apps")
    boolean filterSystemApps;

    @ConfigKey(key = "fallback_method_enabled")
    boolean fallbackMethodEnabled;

    /**
     * Like the no-arg constructor, this one calls resetToDefaults first. Any field
     * parseFromJSON leaves unset keeps its DEFAULT_ value.
     */
    public UserApplicationsConfig(JSONObject jsonObject) throws JsonException
    {
        resetToDefaults();
        parseFromJSON(jsonObject);
    }

    public UserApplicationsConfig(){
        resetToDefaults();
    }

    public long getIntervalBetweenUploads()
    {
        return intervalBetweenUploads;
    }

    public boolean isInstalledPkgsEnabled()
    {
        return installedPkgsEnabled;
    }

    public boolean isFilterSystemApps()
    {
        return filterSystemApps;
    }

    public boolean isFallbackMethodEnabled()
    {
        return fallbackMethodEnabled;
    }

    /**
     * Sets all four fields, so after a reset the instance equals a freshly built default one.
     */
    public void resetToDefaults()
    {
        intervalBetweenUploads = DEFAULT_INTERVAL_MILLIS;
        installedPkgsEnabled = DEFAULT_INSTALLED_PKGS_ENABLED;
        filterSystemApps = DEFAULT_FILTER_SYS_APPS;
        fallbackMethodEnabled = DEFAULT_FALLBACK_METHOD_ENABLED;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof, so a subclass instance never equals a plain
        // UserApplicationsConfig.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UserApplicationsConfig that = (UserApplicationsConfig) o;

        if (intervalBetweenUploads != that.intervalBetweenUploads) {
            return false;
        }
        if (installedPkgsEnabled != that.installedPkgsEnabled) {
            return false;
        }
        if (filterSystemApps != that.filterSystemApps) {
            return false;
        }
        return fallbackMethodEnabled == that.fallbackMethodEnabled;

    }

    @Override
    public int hashCode()
    {
        // The long is folded into an int as x ^ (x >>> 32); for the default 604,800,000 the upper
        // 32 bits are zero, so it starts from that value.
        int result = (int) (intervalBetweenUploads ^ (intervalBetweenUploads >>> 32));
        result = 31 * result + (installedPkgsEnabled ? 1 : 0);
        result = 31 * result + (filterSystemApps ? 1 : 0);
        result = 31 * result + (fallbackMethodEnabled ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // The labels printed here differ from the field names, so search logs by these strings,
        // not by the Java names.
        return "UserApplicationsConfig{" +
                "mIntervalBetweenEachUpload=" + intervalBetweenUploads +
                ", mInstalledAppsUploadEnabled=" + installedPkgsEnabled +
                ", systemAppsFilterEnabled=" + filterSystemApps +
                ", fallbackMethodEnabled=" + fallbackMethodEnabled + "}";
    }
}
