/*
 * Scan settings read from JSON under the annotated keys, and passed unchanged by toConfig into a
 * ScanConfig built by ScanConfigBuilder. Each field is boxed, so null marks a key the server did
 * not send, and reset returns every field, including the two private ones, to null. After reset,
 * toConfig therefore hands the builder only nulls, and any defaults are left to ScanConfigBuilder.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.internal.JsonModel;

public class ScanConfig2 extends JsonModel
{
    @JsonModel.ConfigKey(key = "gps_scan_timeout")
    Long    gpsScanTimeout;

    @JsonModel.ConfigKey(key = "gps_prov_enabled")
    Boolean gpsProviderEnabled;

    @JsonModel.ConfigKey(key = "net_prov_enabled")
    Boolean networkProviderEnabled;

    @JsonModel.ConfigKey(key = "wifi_scan_timeout")
    Long    wifiScanTimeout;

    @JsonModel.ConfigKey(key = "bluetooth_scan_timeout")
    Long    bluetoothScanTimeout;

    @JsonModel.ConfigKey(key = "bluetooth_enabled")
    Boolean bluetoothEnabled;

    @JsonModel.ConfigKey(key = "wifi_loc_enabled")
    Boolean wifiLocationEnabled;

    @JsonModel.ConfigKey(key = "act_recog_enabled")
    private Boolean activityRecognitionEnabled;


    @JsonModel.ConfigKey(key = "act_recog_scan_timeout")
    private Long activityRecognitionScanTimeout;

    /**
     * Passes each value through as-is, nulls included; the order of the setter calls does not
     * matter because each one sets a separate property.
     */
    public ScanConfig toConfig()
    {
        return new ScanConfig.ScanConfigBuilder()
                .setGpsScanTimeout(gpsScanTimeout)
                .setGpsProviderEnabled(gpsProviderEnabled)
                .setNetworkProviderEnabled(networkProviderEnabled)
                .setWifiScanTimeout(wifiScanTimeout)
                .setBluetoothEnabled(bluetoothEnabled)
                .setBluetoothScanTimeout(bluetoothScanTimeout)
                .setWifiLocationEnabled(wifiLocationEnabled)
                .setActivityRecognitionEnabled(activityRecognitionEnabled)
                .setActivityRecognitionScanTimeout(activityRecognitionScanTimeout)
                .build();
    }

    public void reset()
    {
        gpsScanTimeout = null;
        gpsProviderEnabled = null;
        networkProviderEnabled = null;
        wifiScanTimeout = null;

        bluetoothEnabled = null;
        bluetoothScanTimeout = null;

        wifiLocationEnabled = null;

        activityRecognitionEnabled = null;
        activityRecognitionScanTimeout = null;
    }

}
