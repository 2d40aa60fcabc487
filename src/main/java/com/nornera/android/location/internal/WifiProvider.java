/*
 * Wraps WifiManager behind WifiDetailsProvider and gates each query on location permission.
 * Connection info and scans also require location services to be on. The manager is fetched only
 * if location permission is held at construction; otherwise it stays null and every method that
 * uses it returns null or false. Reading scan results also needs wifi-state access and either
 * Wi-Fi on or always-available scanning. Starting a scan further needs permission to change wifi
 * state.
 */
package com.nornera.android.location.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.util.List;

public class WifiProvider implements WifiDetailsProvider  {
    private static final String LOG_TAG = Logger.getTag(WifiProvider.class);

    private WifiManager wifiManager;

    public WifiProvider(Context context) {
        AppContext.init(context);
        if (isLocationPermissionGranted()) {
            // The manager comes from the application context rather than from the context passed
            // in.
            wifiManager =  (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
    }

    @Override
    @SuppressLint("HardwareIds")
    public WifiInfoSnapshot getConnectedNetwork() {
        WifiInfoSnapshot result = null;
        if (wifiManager != null && isLocationPermissionGranted() && isLocationEnabled()) {
            WifiInfo connectedInfo = wifiManager.getConnectionInfo();
            // An entry with no BSSID counts as not connected and gives null.
            if (connectedInfo != null && connectedInfo.getBSSID() != null) {
                result = WifiInfoSnapshot.fromWifiInfo(connectedInfo);
            }
        }
        return result;
    }

    @Override
    public boolean isAvailable() {
        return wifiManager != null;
    }

    @Override
    public boolean isWifiEnabled() {
        return wifiManager != null && isLocationPermissionGranted() && wifiManager.isWifiEnabled();
    }

    @Override
    @SuppressLint("NewApi")
    public boolean isScanAlwaysAvailable() {
        // The API 18 check short-circuits before isScanAlwaysAvailable is called on older
        // platforms.
        return wifiManager != null && isLocationPermissionGranted()
                && Validator.isAboveOrEqualsToAndroid18() && wifiManager.isScanAlwaysAvailable();
    }

    @Override
    public List<ScanResult> getScanResults() {
        if (wifiManager != null && canScan() && isLocationEnabled()) {
            return wifiManager.getScanResults();
        }
        return null;
    }

    @Override
    public boolean startScan() {
        try {
            if (wifiManager != null && canStartScan() && isLocationEnabled()) {
                return wifiManager.startScan();
            }
        } catch (NullPointerException e) {
            // ignore error
        }
        return false;
    }

    @Override
    public boolean isLocationPermissionGranted() {
        return LocationUtils.hasLocationPermission(AppContext.get());
    }

    @Override
    public boolean isLocationEnabled() {
        return LocationUtils.isLocationEnabled(AppContext.get());
    }

    /**
     * Results can be read with Wi-Fi off when background scanning is always available.
     */
    private boolean canScan() {
        return LocationUtils.canAccessWifiState(AppContext.get()) &&
               (isWifiEnabled() || isScanAlwaysAvailable());
    }

    private boolean canStartScan() {
        return canScan() && LocationUtils.canChangeWifiState(AppContext.get());
    }
}
