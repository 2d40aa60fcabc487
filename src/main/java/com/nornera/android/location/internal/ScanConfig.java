/*
 * Holds the scan settings: timeouts in milliseconds for the GPS, Wi-Fi, Bluetooth and activity
 * recognition scans, plus on/off flags for the location providers and scan types. An instance
 * comes either from the public constructor, which applies reset(), or from ScanConfigBuilder,
 * whose boxed fields use null to mean not set and then take the same defaults. The class has no
 * setters, so after construction reset() is the only way to change its values.
 */
package com.nornera.android.location.internal;

import java.util.concurrent.TimeUnit;

/**
 * Defines parameters for scanning methods of the SDK.
 */
public final class ScanConfig
{
    /**
     * The four defaults work out to 30000, 15000, 10000 and 30000 milliseconds, and both the
     * builder constructor and reset() read them, so a change here affects both paths.
     */
    public final static long defaultGpsScanTimeout = TimeUnit.SECONDS.toMillis(30);
    public final static long defaultWifiScanTimeout = TimeUnit.SECONDS.toMillis(15);
    public final static long defaultBluetoothScanTimeout = TimeUnit.SECONDS.toMillis(10);
    public final static long defaultActivityRecognitionScanTimeout = TimeUnit.SECONDS.toMillis(30);

    /**
     * Timeout fields are in milliseconds, because the defaults they start from are converted with
     * TimeUnit.toMillis.
     */
    private long gpsScanTimeout;
    private boolean gpsProviderEnabled;
    private boolean networkProviderEnabled;
    private long wifiScanTimeout;
    private long bluetoothScanTimeout;
    private boolean bluetoothEnabled;
    private boolean wifiLocationEnabled;
    private boolean activityRecognitionEnabled;
    private long activityRecognitionScanTimeout;

    /**
     * Each field takes the builder's value when it was set and otherwise the default that reset()
     * also assigns. Only the network provider starts enabled; every other flag starts false. The
     * defaults are written out separately here and in reset(), so the two must be kept matching by
     * hand.
     */
    private ScanConfig(ScanConfigBuilder builder)
    {
        // Unboxing happens only after the null check, so a builder field left null never throws
        // here.
        gpsScanTimeout = (builder.gpsScanTimeout != null) ? builder.gpsScanTimeout : defaultGpsScanTimeout;
        gpsProviderEnabled = (builder.gpsProviderEnabled != null) ? builder.gpsProviderEnabled : false;
        networkProviderEnabled = (builder.networkProviderEnabled != null) ? builder.networkProviderEnabled : true;
        wifiScanTimeout = (builder.wifiScanTimeout != null) ? builder.wifiScanTimeout : defaultWifiScanTimeout;
        bluetoothScanTimeout = (builder.bluetoothScanTimeout != null) ? builder.bluetoothScanTimeout : defaultBluetoothScanTimeout;
        bluetoothEnabled = (builder.bluetoothEnabled != null) ? builder.bluetoothEnabled : false;
        wifiLocationEnabled = (builder.wifiLocationEnabled != null) ? builder.wifiLocationEnabled : false;
        activityRecognitionEnabled = (builder.activityRecognitionEnabled != null) ? builder.activityRecognitionEnabled : false;
        activityRecognitionScanTimeout = (builder.activityRecognitionScanTimeout != null) ? builder.activityRecognitionScanTimeout : defaultActivityRecognitionScanTimeout;
    }

    public ScanConfig()
    {
        reset();
    }

    public boolean isGpsProviderEnabled()
    {
        return gpsProviderEnabled;
    }

    public boolean isNetworkProviderEnabled()
    {
        return networkProviderEnabled;
    }

    public boolean isBluetoothEnabled()
    {
        return bluetoothEnabled;
    }

    public long getWifiScanTimeout()
    {
        return wifiScanTimeout;
    }

    public long getBluetoothScanTimeout()
    {
        return bluetoothScanTimeout;
    }

    public long getGpsScanTimeout()
    {
        return gpsScanTimeout;
    }

    public boolean isWifiLocationEnabled()
    {
        return wifiLocationEnabled;
    }

    public boolean isActivityRecognitionEnabled()
    {
        return activityRecognitionEnabled;
    }

    public long getActivityRecognitionScanTimeout()
    {
        return activityRecognitionScanTimeout;
    }

    /**
     * Resets all attributes to their defaults
     */
    protected void reset()
    {
        // Every field is set to a constant, so the order of these assignments does not matter.
        // Being protected, reset() can be reached from LocationSdkConfig in the same package,
        // which calls it to restore defaults in place.
        wifiScanTimeout = defaultWifiScanTimeout;
        gpsScanTimeout = defaultGpsScanTimeout;
        networkProviderEnabled = true;
        gpsProviderEnabled = false;
        wifiLocationEnabled = false;
        bluetoothScanTimeout = defaultBluetoothScanTimeout;
        bluetoothEnabled = false;
        activityRecognitionEnabled = false;
        activityRecognitionScanTimeout = defaultActivityRecognitionScanTimeout;
    }

    /**
     * Compares all nine fields, so configs made by different routes are equal when their resolved
     * values match, for example a builder with nothing set and new ScanConfig().
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScanConfig that = (ScanConfig) o;

        if (gpsScanTimeout != that.gpsScanTimeout)
        {
            return false;
        }
        if (gpsProviderEnabled != that.gpsProviderEnabled)
        {
            return false;
        }
        if (networkProviderEnabled != that.networkProviderEnabled)
        {
            return false;
        }
        if (wifiScanTimeout != that.wifiScanTimeout)
        {
            return false;
        }
        if (bluetoothScanTimeout != that.bluetoothScanTimeout)
        {
            return false;
        }
        if (bluetoothEnabled != that.bluetoothEnabled)
        {
            return false;
        }
        if (wifiLocationEnabled != that.wifiLocationEnabled)
        {
            return false;
        }
        if (activityRecognitionEnabled != that.activityRecognitionEnabled)
        {
            return false;
        }
        return activityRecognitionScanTimeout == that.activityRecognitionScanTimeout;
    }

    /**
     * Each long timeout is folded to an int by XOR of its high and low 32 bits; for the 30000 ms
     * default the high half is zero, so the fold gives 30000 itself. Booleans add 1 or 0, and each
     * step multiplies the running result by 31, in the same field order as equals.
     */
    @Override
    public int hashCode()
    {
        int result = (int) (gpsScanTimeout ^ (gpsScanTimeout >>> 32));
        result = 31 * result + (gpsProviderEnabled ? 1 : 0);
        result = 31 * result + (networkProviderEnabled ? 1 : 0);
        result = 31 * result + (int) (wifiScanTimeout ^ (wifiScanTimeout >>> 32));
        result = 31 * result + (int) (bluetoothScanTimeout ^ (bluetoothScanTimeout >>> 32));
        result = 31 * result + (bluetoothEnabled ? 1 : 0);
        result = 31 * result + (wifiLocationEnabled ? 1 : 0);
        result = 31 * result + (activityRecognitionEnabled ? 1 : 0);
        result = 31 * result + (int) (activityRecognitionScanTimeout ^ (activityRecognitionScanTimeout >>> 32));
        return result;
    }

    /**
     * Timeouts print as raw millisecond counts.
     */
    @Override
    public String toString()
    {
        return "ScanConfig{" +
                "gpsScanTimeout=" + gpsScanTimeout +
                ", gpsProviderEnabled=" + gpsProviderEnabled +
                ", networkProviderEnabled=" + networkProviderEnabled +
                ", wifiScanTimeout=" + wifiScanTimeout +
                ", bluetoothScanTimeout=" + bluetoothScanTimeout +
                ", bluetoothEnabled=" + bluetoothEnabled +
                ", wifiLocationEnabled=" + wifiLocationEnabled +
                ", activityRecognitionEnabled=" + activityRecognitionEnabled +
                ", activityRecognitionScanTimeout=" + activityRecognitionScanTimeout +
                '}';
    }

    /**
     * Fields are boxed so that null can stand for a value the caller never set; the setters accept
     * null as well, which brings back the default in build().
     */
    public static class ScanConfigBuilder
    {
        private Long gpsScanTimeout;
        private Boolean gpsProviderEnabled;
        private Boolean networkProviderEnabled;
        private Long wifiScanTimeout;
        private Long bluetoothScanTimeout;
        private Boolean bluetoothEnabled;
        private Boolean wifiLocationEnabled;
        private Boolean activityRecognitionEnabled;
        private Long activityRecognitionScanTimeout;

        /**
         * The value is taken as given with no range check, so a zero or negative timeout passes
         * through to the built config.
         */
        public ScanConfigBuilder setGpsScanTimeout(Long gpsScanTimeout)
        {
            this.gpsScanTimeout = gpsScanTimeout;
            return this;
        }

        public ScanConfigBuilder setGpsProviderEnabled(Boolean gpsProviderEnabled)
        {
            this.gpsProviderEnabled = gpsProviderEnabled;
            return this;
        }

        public ScanConfigBuilder setNetworkProviderEnabled(Boolean networkProviderEnabled)
        {
            this.networkProviderEnabled = networkProviderEnabled;
            return this;
        }

        public ScanConfigBuilder setWifiScanTimeout(Long wifiScanTimeout)
        {
            this.wifiScanTimeout = wifiScanTimeout;
            return this;
        }

        public ScanConfigBuilder setBluetoothScanTimeout(Long bluetoothScanTimeout)
        {
            this.bluetoothScanTimeout = bluetoothScanTimeout;
            return this;
        }

        /**
         * Define whether scanning for Bluetooth devices is done during scans.
         * @param bluetoothEnabled true it shall be scanned for Bluetooth devices, false otherwise
         */
        public ScanConfigBuilder setBluetoothEnabled(Boolean bluetoothEnabled)
        {
            this.bluetoothEnabled = bluetoothEnabled;
            return this;
        }

        public ScanConfigBuilder setWifiLocationEnabled(Boolean wifiLocationEnabled)
        {
            this.wifiLocationEnabled = wifiLocationEnabled;
            return this;
        }

        public ScanConfigBuilder setActivityRecognitionEnabled(Boolean activityRecognitionEnabled)
        {
            this.activityRecognitionEnabled = activityRecognitionEnabled;
            return this;
        }

        public ScanConfigBuilder setActivityRecognitionScanTimeout(Long activityRecognitionScanTimeout)
        {
            this.activityRecognitionScanTimeout = activityRecognitionScanTimeout;
            return this;
        }

        /**
         * Each call builds a new, independent ScanConfig from the builder's current values, so one
         * builder can produce several configs.
         */
        public ScanConfig build()
        {
            return new ScanConfig(this);
        }
    }
}
