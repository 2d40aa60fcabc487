/*
 * Static checks of the app's setup for the location features: registration and SDK version, the
 * manifest service, receiver and permissions, and whether any location provider can be used.
 * Required checks throw, either through Validator or as InvalidRegistrationException, while
 * optional items only log developer warnings. validateManifest runs the required manifest check
 * first and then the optional permission and service warnings.
 */
package com.nornera.android.location.internal;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.Build;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.internal.InternalException;
import com.nornera.android.core.internal.InvalidRegistrationException;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.NorneRaService;
import com.nornera.android.location.LocationReceiver;

import java.util.List;

public final class LocationUtils
{
    /**
     * Verifies whether the SDK environment is valid.
     *
     * @param context Contextual environment.
     * @throws InternalException  Thrown by the SDK version check.
     * @throws InvalidRegistrationException Invalid registration.
     */
    public static void ensureRegistered(Context context) throws InternalException, InvalidRegistrationException
    {

        // The SDK version is checked first, so its InternalException is thrown before any
        // registration failure.
        Validator.sdkVersion();

        if (!isClientIdValid(context))
        {
            throw new InvalidRegistrationException(
                    "You must register your application for ads before using this service");
        }
    }

    public static boolean isClientIdValid(Context context)
    {
        // Validity is decided entirely by Validator.clientId applied to the stored authentication
        // id.
        return Validator.clientId(AuthenticationIdHolder.getAuthenticationId(context));
    }

    /**
     * Checks whether the NorneRaService is declared in the manifest.
     *
     * @param context The Context
     */
    public static boolean isServiceDeclared(Context context)
    {
        // An explicit intent to NorneRaService resolves only if this app's manifest declares
        // that service.
        Intent intent = new Intent(context, NorneRaService.class);
        final List<ResolveInfo> services =
                context.getPackageManager().queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // Any resolved entry counts; the contents of the list are not inspected.
        return services.size() > 0;
    }

    public static void warnIfServiceMissing(Context context)
    {
        // Validate Missing Manifest Dependencies
        if (!isServiceDeclared(context))
        {
            DevLogger.w("Missing optional Service: " + NorneRaService.class.getName()
                    + ". It's recommended to include the service in your AndroidManifest file for " +
                    "better performance");
        }
    }

    public static void warnIfOptionalPermissionsMissing(Context context)
    {
        if (!hasAccessWifiStatePermission(context))
        {
            DevLogger.w("Missing optional permission: android.permission.ACCESS_WIFI_STATE. It's " +
                    "recommended to include the permission in your AndroidManifest file for " +
                    "better performance");
        }

        if (!hasChangeWifiStatePermission(context))
        {
            DevLogger.w("Missing optional permission: android.permission.CHANGE_WIFI_STATE. It's " +
                    "recommended to include the permission in your AndroidManifest file for " +
                    "better performance");
        }

        // Location permissions are checked here only below Android M (API 23); on M and later this
        // method logs no location warning.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            if (!Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    && !Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_COARSE_LOCATION))
            {
                DevLogger.w("Missing optional permission: android.permission" +
                        ".ACCESS_FINE_LOCATION | android.permission" +
                        ".ACCESS_COARSE_LOCATION. It's recommended to include either" +
                        " permission in your AndroidManifest file for better performance");
            }
        }
    }

    /**
     * True only when Validator finds LocationReceiver registered for ACTION_BOOT_COMPLETED.
     */
    public static boolean isBootReceiverRegistered(Context context)
    {
        return Validator.isReceiverRegistered(context, LocationReceiver.class,
                Intent.ACTION_BOOT_COMPLETED);
    }

    public static boolean hasAccessWifiStatePermission(Context context)
    {
        return Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_WIFI_STATE);
    }

    public static boolean hasChangeWifiStatePermission(Context context)
    {
        return Validator.isPermissionEnabled(context, Manifest.permission.CHANGE_WIFI_STATE);
    }

    public static boolean hasReceiveBootCompletedPermission(Context context)
    {
        return Validator
                .isPermissionEnabled(context, Manifest.permission.RECEIVE_BOOT_COMPLETED);
    }

    /**
     * Either fine or coarse location is enough.
     */
    public static boolean hasLocationPermission(Context context)
    {
        return Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void validateManifest(Context context)
    {
        Validator.manifest(context);

        warnIfOptionalPermissionsMissing(context);
        warnIfServiceMissing(context);
    }

    public static void validateLibraryDependencies()
    {
        Validator.libraryDependencies();
    }

    /**
     * True when at least one provider is both enabled and permitted: GPS needs fine location
     * permission, while the network provider accepts fine or coarse. A null LocationManager gives
     * false.
     */
    public static boolean isLocationAvailable(Context context)
    {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        boolean canUseGps = Validator.isPermissionEnabled(AppContext.get(), Manifest.permission.ACCESS_FINE_LOCATION);

        if (locationManager != null)
        {
            boolean gpsEnabled = canUseGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = hasLocationPermission(context) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            return gpsEnabled || networkEnabled;
        }
        else
        {
            return false;
        }
    }
}
