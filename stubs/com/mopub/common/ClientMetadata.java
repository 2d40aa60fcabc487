package com.mopub.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Stand-in for the MoPub SDK's device metadata class (com.mopub.common.ClientMetadata), which is
 * not rebuilt. Only the getters the app calls; each reads what this device reports now through
 * Build, TelephonyManager, ConnectivityManager, PackageManager and the display metrics.
 */
public class ClientMetadata {

    private final Context context;

    private ClientMetadata(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The getters read the device on each call, so nothing is kept between calls. */
    public static ClientMetadata getInstance(Context context) {
        return new ClientMetadata(context);
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** Country of the network, else of the SIM; null when neither is known. */
    public String getIsoCountryCode() {
        TelephonyManager tm = telephony();
        if (tm == null) return null;
        String iso = tm.getNetworkCountryIso();
        if (iso == null || iso.length() == 0) iso = tm.getSimCountryIso();
        return (iso == null || iso.length() == 0) ? null : iso;
    }

    public String getNetworkOperatorName() {
        TelephonyManager tm = telephony();
        return tm == null ? null : tm.getNetworkOperatorName();
    }

    /** Type of the active network (ConnectivityManager.TYPE_*), or -1 when there is none. */
    @SuppressWarnings("deprecation")
    public int getActiveNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    public float getDeviceScreenHeightDip() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels / metrics.density;
    }

    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceProduct() {
        return Build.PRODUCT;
    }

    public String getDeviceOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
