/*
 * Extends the core device profile with location-related data: requested and granted permissions,
 * Play services availability, Wi-Fi and location provider state, and the saved user profile. It
 * writes everything into either a JSONObject or a Map under the same keys. The static load methods
 * fill the private fields and are called by ProfileDataProvider after the base profile is loaded.
 * loadRuntimePermissions filters requestedPermissions, so it must run after
 * loadRequestedPermissions. toJson and toMap dereference playServicesState, wifiState and
 * locationProviderState, so those loaders must run before either serializer. The two output paths
 * treat absent values differently, as noted at each pair below.
 */
package com.nornera.android.location.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.internal.JsonException;
import com.nornera.android.core.profile.DeviceProfile;
import com.nornera.android.core.profile.UserProfile;
import com.nornera.android.core.util.GmsUtils;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileData extends DeviceProfile
{

    private static final String TAG = Logger.createTag(ProfileData.class);

    /**
     * Null until loadUserProfile runs, and possibly null afterwards; both serializers then add no
     * profile keys.
     */
    private UserProfile userProfile;

    /**
     * Filled by loadRequestedPermissions from the app manifest; runtimePermissions holds the
     * entries of this list found enabled at load time.
     */
    private List<String> requestedPermissions;

    private Set<String> runtimePermissions;

    private WifiState wifiState;

    private LocationProviderState locationProviderState;

    private PlayServicesState playServicesState;

    /**
     * Writes keys in this order, so the user profile keys added last overwrite any device key with
     * the same name. Any JSONException is rethrown wrapped in JsonException with the same message.
     */
    @Override
    public void toJson(JSONObject jsonObject) throws JsonException
    {
        try
        {
            addTimeZone(jsonObject);
            addTimestamp(jsonObject);
            addHour(jsonObject);
            addPackageName(jsonObject);
            addSdkInfo(jsonObject);
            addOsInfo(jsonObject);
            addDeviceInfo(jsonObject);
            addAdIds(jsonObject);
            addCountryOperatorLists(jsonObject);
            addConnectionInfo(jsonObject);
            addPermissions(jsonObject);
            addRuntimePermissions(jsonObject);
            addPlayServicesInfo(jsonObject);
            addWifiInfo(jsonObject);
            addLocationProviderInfo(jsonObject);
            addProfileJson(jsonObject);
        }
        catch (JSONException e)
        {
            throw new JsonException(e.getMessage(), e);
        }
    }

    /**
     * Map counterpart of toJson with the same key order; a field added to one path needs a
     * matching writer in the other.
     */
    @Override
    public void toMap(Map<String, Serializable> map)
    {
        addTimeZone(map);
        addTimestamp(map);
        addHour(map);
        addPackageName(map);
        addSdkInfo(map);
        addOsInfo(map);
        addDeviceInfo(map);
        addAdIds(map);
        addCountryOperatorLists(map);
        addConnectionInfo(map);
        addPermissions(map);
        addRuntimePermissions(map);
        addPlayServicesInfo(map);
        addWifiInfo(map);
        addLocationProviderInfo(map);
        addProfileFields(map);

    }

    /**
     * Writes only non-default profile values: a null birthdate, a null or UNDEFINED gender, and
     * ages of 0 or below are left out.
     */
    private void addProfileFields(Map<String, Serializable> map)
    {
        if(userProfile != null)
        {
            if(userProfile.getBirthdate() != null)
            {
                map.put("birthdate", userProfile.getFormattedBirthDate());
            }

            UserProfile.Gender gender = userProfile.getGender();

            if(gender != null && gender != UserProfile.Gender.UNDEFINED)
            {
                map.put("gender", gender.getValue());
            }

            if(userProfile.getMinAge() > 0)
            {
                map.put("min_age", userProfile.getMinAge());
            }

            if(userProfile.getMaxAge() > 0)
            {
                map.put("max_age", userProfile.getMaxAge());
            }
        }
    }

    /**
     * Copies every top-level key of the profile's own JSON into the target, overwriting earlier
     * keys of the same name.
     */
    private void addProfileJson(JSONObject jsonObject) throws JsonException, JSONException
    {
        if(userProfile != null)
        {
            JSONObject json = userProfile.parseToJSON();

            Iterator<?> keys = json.keys();
            while(keys.hasNext())
            {
                String key = (String) keys.next();
                jsonObject.put(key, json.get(key));
            }
        }
    }

    /**
     * Adds the current device's timezone to the jsonObject.
     *
     * @param jsonObject  Target JSONObject
     * @throws JSONException
     */
    private void addTimeZone(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("tz", timeZone);
    }

    private void addTimeZone(Map<String, Serializable> map)
    {
        map.put("tz", timeZone);
    }

    /**
     * Adds the current device's timestamp to the jsonObject.
     *
     * @param jsonObject Target JSONObject
     * @throws JSONException
     */
    private void addTimestamp(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("ts", timestamp);
    }

    private void addTimestamp(Map<String, Serializable> map)
    {
        map.put("ts", timestamp);
    }

    /**
     * Adds the hour of day to the jsonObject.
     *
     * @param jsonObject Target JSONObject
     * @throws JSONException
     */
    private void addHour(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("hour", hour);
    }

    private void addHour(Map<String, Serializable> map)
    {
        map.put("hour", hour);
    }

    /**
     * Adds the current app's package name to the jsonObject.
     *
     * @param jsonObject Target JSONObject
     * @throws JSONException
     */
    public void addPackageName(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("app_package_name", packageName);
    }

    private void addPackageName(Map<String, Serializable> map)
    {
        map.put("app_package_name", packageName);
    }

    public void addSdkInfo(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("sdk_version", sdkVersion);
        jsonObject.put("sdk_code", sdkCode);
        jsonObject.put("sdk_code_version", sdkCode);
    }

    private void addSdkInfo(Map<String, Serializable> map)
    {
        map.put("sdk_version", sdkVersion);
        map.put("sdk_code", sdkCode);
        map.put("sdk_code_version", sdkCode);
    }

    public void addOsInfo(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("os", os);
        jsonObject.put("os_version", osVersion);
    }

    private void addOsInfo(Map<String, Serializable> map)
    {
        map.put("os", os);
        // Converts osVersion with String.valueOf here, whereas the JSON path puts the value as it
        // is.
        map.put("os_version", String.valueOf(osVersion));
    }

    public void addDeviceInfo(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("model", model);
        jsonObject.put("manufacturer", manufacturer);
        jsonObject.put("device", device);
        jsonObject.put("density_ratio", densityRatio);
    }

    private void addDeviceInfo(Map<String, Serializable> map)
    {
        map.put("model", model);
        map.put("manufacturer", manufacturer);
        map.put("device", device);
        map.put("density_ratio", densityRatio);
    }

    /**
     * Adds the device identifiers, the advertising ID and the ad tracking flag to the jsonObject.
     *
     * @param jsonObject Target JSONObject
     * @throws JSONException
     */
    public void addAdIds(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("mad_id", madId);
        // putOpt skips a null value, but unlike the map path it still writes an empty advertising
        // ID.
        jsonObject.putOpt("google_aid", googleAid);
        jsonObject.putOpt("ad_tracking_enabled", adTrackingEnabled);
        jsonObject.put("ilm_id", ilmId);
    }

    private void addAdIds(Map<String, Serializable> map)
    {
        map.put("mad_id", madId);
        // Skips both null and empty advertising IDs.
        if(!Validator.isNullOrEmpty(googleAid))
        {
            map.put("google_aid", googleAid);
        }
        map.put("ad_tracking_enabled", adTrackingEnabled);
        map.put("ilm_id", ilmId);
    }

    private void addCountryOperatorLists(JSONObject jsonObject) throws JSONException
    {
        // A null or empty list is left out entirely rather than written as an empty array.
        if(!Validator.isNullOrEmpty(simCountryIsoList))
        {
            jsonObject.put("sim_country_iso_list", new JSONArray(simCountryIsoList));
        }

        if(!Validator.isNullOrEmpty(netCountryIsoList))
        {
            jsonObject.put("net_country_iso_list", new JSONArray(netCountryIsoList));
        }

        if(!Validator.isNullOrEmpty(simOperatorList))
        {
            jsonObject.put("sim_operator_list", new JSONArray(simOperatorList));
        }

        if(!Validator.isNullOrEmpty(netOperatorList))
        {
            jsonObject.put("net_operator_list", new JSONArray(netOperatorList));
        }
    }

    private void addCountryOperatorLists(Map<String, Serializable> map)
    {
        if(!Validator.isNullOrEmpty(simCountryIsoList))
        {
            // Copied into an ArrayList so the stored value is Serializable and separate from the
            // profile's own list.
            map.put("sim_country_iso_list", new ArrayList<String>(simCountryIsoList));
        }

        if(!Validator.isNullOrEmpty(netCountryIsoList))
        {
            map.put("net_country_iso_list", new ArrayList<String>(netCountryIsoList));
        }

        if(!Validator.isNullOrEmpty(simOperatorList))
        {
            map.put("sim_operator_list", new ArrayList<String>(simOperatorList));
        }

        if(!Validator.isNullOrEmpty(netOperatorList))
        {
            map.put("net_operator_list", new ArrayList<String>(netOperatorList));
        }
    }

    private void addConnectionInfo(JSONObject jsonObject) throws JSONException
    {
        // putOpt omits null values but keeps empty strings, while the map path drops empty strings
        // as well.
        jsonObject.putOpt("con", connectionType);
        jsonObject.putOpt("mob_con_type", mobileConnectionType);
    }

    private void addConnectionInfo(Map<String, Serializable> map)
    {
        if(!Validator.isNullOrEmpty(connectionType))
        {
            map.put("con", connectionType);
        }

        if(!Validator.isNullOrEmpty(mobileConnectionType))
        {
            map.put("mob_con_type", mobileConnectionType);
        }
    }

    /**
     * Adds the current app's requested android permissions to the jsonObject.
     *
     * @param jsonObject Target JSONObject
     * @throws JSONException
     */
    private void addPermissions(JSONObject jsonObject) throws JSONException
    {
        // No "permissions" key is written when the manifest list is null or empty.
        if(!Validator.isNullOrEmpty(requestedPermissions))
        {
            jsonObject.put("permissions", new JSONArray(requestedPermissions));
        }
    }

    private void addPermissions(Map<String, Serializable> map)
    {
        if(!Validator.isNullOrEmpty(requestedPermissions))
        {
            map.put("permissions", new ArrayList<String>(requestedPermissions));
        }
    }

    private void addPlayServicesInfo(JSONObject jsonObject) throws JSONException
    {
        // Needs loadPlayServicesState to have run; with a null playServicesState this line and its
        // map counterpart throw NullPointerException.
        jsonObject.put("has_google_play_services", playServicesState.hasGooglePlayServices);
        jsonObject.put("has_google_play_ads", playServicesState.hasGooglePlayAds);
        jsonObject.put("has_google_play_location", playServicesState.hasGooglePlayLocation);
        jsonObject.put("google_play_services_version", playServicesState.playServicesVersion);
    }

    private void addPlayServicesInfo(Map<String, Serializable> map)
    {
        map.put("has_google_play_services", playServicesState.hasGooglePlayServices);
        map.put("has_google_play_ads", playServicesState.hasGooglePlayAds);
        map.put("has_google_play_location", playServicesState.hasGooglePlayLocation);
        map.put("google_play_services_version", playServicesState.playServicesVersion);
    }

    private void addRuntimePermissions(JSONObject jsonObject) throws JSONException
    {
        if(!Validator.isNullOrEmpty(runtimePermissions))
        {
            // runtimePermissions is a HashSet, so the array order is not defined.
            jsonObject.put("runtime_permissions", new JSONArray(runtimePermissions));
        }
    }

    public void addRuntimePermissions(Map<String, Serializable> map)
    {
        if(!Validator.isNullOrEmpty(runtimePermissions))
        {
            // Copied into a HashSet so the map value is Serializable whatever Set the field holds.
            map.put("runtime_permissions", new HashSet<String>(runtimePermissions));
        }
    }

    private void addWifiInfo(JSONObject jsonObject) throws JSONException
    {
        // Writes both flags even when the Wi-Fi state is unknown, in which case wifi_enabled comes
        // out false; the map version omits them instead.
        jsonObject.put("wifi_enabled", wifiState.isWifiEnabled());
        jsonObject.put("wifi_background_scan_enabled", wifiState.isBackgroundScanEnabled());
    }

    private void addWifiInfo(Map<String, Serializable> map)
    {
        // State -1 marks an unknown state, and such profiles get no Wi-Fi keys at all.
        if(wifiState.isWifiStateKnown())
        {
            map.put("wifi_enabled", wifiState.isWifiEnabled());
            map.put("wifi_background_scan_enabled", wifiState.isBackgroundScanEnabled());
        }
    }

    private void addLocationProviderInfo(JSONObject jsonObject) throws JSONException
    {
        // Each flag is already false when the matching location permission was missing at load
        // time.
        jsonObject.put("gps_provider_enabled", locationProviderState.isGpsEnabled());
        jsonObject.put("network_provider_enabled", locationProviderState.isNetworkEnabled());
    }

    private void addLocationProviderInfo(Map<String, Serializable> map)
    {
        map.put("gps_provider_enabled", locationProviderState.isGpsEnabled());
        map.put("network_provider_enabled", locationProviderState.isNetworkEnabled());
    }

    public Set<String> getRuntimePermissions()
    {
        return runtimePermissions;
    }

    /**
     * Snapshot of Play services availability, read directly through package-private fields by the
     * serializers.
     */
    public static class PlayServicesState
    {

        boolean hasGooglePlayServices;

        boolean hasGooglePlayAds;

        boolean hasGooglePlayLocation;

        int playServicesVersion;

        /**
         * Parameter order differs from field order: version first, then ads, location and
         * services.
         */
        PlayServicesState(int playServicesVersion, boolean hasGooglePlayAds, boolean hasGooglePlayLocation, boolean hasGooglePlayServices)
        {
            this.playServicesVersion = playServicesVersion;
            this.hasGooglePlayAds = hasGooglePlayAds;
            this.hasGooglePlayLocation = hasGooglePlayLocation;
            this.hasGooglePlayServices = hasGooglePlayServices;
        }

    }

    /**
     * Wi-Fi status as a tri-state int plus the background-scan flag, built only by loadWifiState.
     */
    public static class WifiState
    {

        // -1 = unknown, 0 = disabled, 1 = enabled
        private int state;

        private boolean backgroundScanEnabled;

        WifiState(int state, boolean backgroundScanEnabled)
        {
            this.state = state;
            this.backgroundScanEnabled = backgroundScanEnabled;

        }

        public boolean isWifiStateKnown()
        {
            return state != -1;
        }

        public boolean isWifiEnabled()
        {
            return state == 1;
        }

        public boolean isBackgroundScanEnabled()
        {
            return backgroundScanEnabled;
        }

    }

    public static class LocationProviderState
    {

        private boolean gpsEnabled;

        private boolean networkEnabled;

        LocationProviderState(boolean gpsEnabled, boolean networkEnabled)
        {
            this.gpsEnabled = gpsEnabled;
            this.networkEnabled = networkEnabled;
        }

        public boolean isGpsEnabled()
        {
            return gpsEnabled;
        }

        public boolean isNetworkEnabled()
        {
            return networkEnabled;
        }

    }

    /**
     * Replaces any earlier user profile with the one saved on the device.
     */
    static void loadUserProfile(Context context, ProfileData profile)
    {
        profile.userProfile = UserProfile.getSavedProfile(context);
    }

    /**
     * Appends to any list already present instead of replacing it; the provider calls it once on
     * each new profile.
     */
    static void loadRequestedPermissions(Context context, ProfileData profile)
    {
        if(profile.requestedPermissions == null)
        {
            profile.requestedPermissions = new ArrayList<String>();
        }
        try
        {
            // GET_PERMISSIONS makes PackageInfo carry the manifest's requestedPermissions, which
            // is null when the app declares none.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if(info.requestedPermissions != null)
            {
                Collections.addAll(profile.requestedPermissions, info.requestedPermissions);
            }
        }
        catch (PackageManager.NameNotFoundException | RuntimeException ignored)
        {
            // The permission list stays as collected so far
        }
    }

    /**
     * Each GmsUtils check runs once here, so the stored state is a snapshot taken at load time.
     */
    static void loadPlayServicesState(Context context, ProfileData profile)
    {
        boolean googlePlayServices = GmsUtils.isGooglePlayServicesAvailable(context);
        boolean googleAdvertising = GmsUtils.isAdvertisingIdAvailable(context);
        boolean googleLocation = GmsUtils.isGeofenceAvailable(context);
        int playServicesVersion = GmsUtils.getGooglePlayServicesVersion(context);

        // Arguments follow the constructor's parameter order: version, ads, location, services.
        profile.playServicesState = new PlayServicesState(playServicesVersion, googleAdvertising, googleLocation, googlePlayServices);
    }

    /**
     * Always assigns a fresh set, empty when requestedPermissions is null. Example: requested [A,
     * B] with only A reported enabled gives {A}.
     */
    static void loadRuntimePermissions(Context context, ProfileData profile)
    {
        profile.runtimePermissions = new HashSet<String>();
        List<String> permissions = profile.requestedPermissions;
        if(permissions != null)
        {
            for(String permission : permissions)
            {
                if(Validator.isPermissionEnabled(context, permission))
                {
                    profile.runtimePermissions.add(permission);
                }
            }
        }
    }

    /**
     * Reads Wi-Fi details through SdkLocator, so the result depends on the SDK components having
     * been registered.
     */
    static void loadWifiState(ProfileData profile)
    {
        WifiDetailsProvider wifi = SdkLocator.getDeviceState();

        // Background Scan
        boolean backgroundScanEnabled = wifi.isBackgroundScanEnabled();

        // Check Wifi state
        int wifiState;
        // Example: state unavailable gives -1 and no Wi-Fi keys in the map; available and enabled
        // gives 1; available and disabled gives 0.
        if(wifi.isStateAvailable())
        {
            wifiState = (wifi.isWifiEnabled()) ? 1 : 0;
        }
        else
        {
            wifiState = -1;
        }

        profile.wifiState = new WifiState(wifiState, backgroundScanEnabled);
    }

    /**
     * GPS counts as enabled only with fine location permission and the provider switched on, while
     * the network provider needs either fine or coarse permission. Example: coarse only, with both
     * providers on, gives gps false and network true. The && short-circuit skips isProviderEnabled
     * when the permission is missing. The permission checks use AppContext, which must already be
     * initialised.
     */
    static void loadLocationProviders(Context context, ProfileData profile)
    {
        Context appContext = context.getApplicationContext();
        LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

        boolean fineLocationPermissionEnabled = Validator.isPermissionEnabled(AppContext.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarseLocationPermissionEnabled = Validator.isPermissionEnabled(AppContext.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

        // GPS State
        boolean isGpsEnabled = fineLocationPermissionEnabled && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Network State
        boolean isNetworkEnabled = (fineLocationPermissionEnabled || coarseLocationPermissionEnabled) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Set GPS and Network current state
        profile.locationProviderState = new LocationProviderState(isGpsEnabled, isNetworkEnabled);
    }
}
