package com.nornera.android.core.util;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nornera.android.core.log.DevLogger;

import java.util.regex.Pattern;

/**
 * Contains methods to assist on identifying capabilities of a GMS device
 */
public final class GmsUtils
{
  private static final String NEXUS_MODEL_PATTERN = "[Nn]exus.*5[xX]";

  private static final int DEFAULT_VALUE = 0;

  private static final String GMS_AVAILABILITY_CLASS =
          "com.google.android.gms.common.GoogleApiAvailability";

  private static final String ADVERTISING_ID_CLIENT_CLASS =
          "com.google.android.gms.ads.identifier.AdvertisingIdClient";

  private static final String ACTIVITY_RECOGNITION_CLASS =
          "com.google.android.gms.location.ActivityRecognition";

  private static final String GEOFENCE_CLASS = "com.google.android.gms.location.Geofence";

  private static Boolean cachedAvailability = null;

  /**
   * Verify that Google Play Services is available. The result is cached after the first call.
   *
   * @return true if GoogleApiAvailability.isGooglePlayServicesAvailable() returned SUCCESS,
   * false otherwise.
   */
  public static synchronized boolean isGooglePlayServicesAvailable2(Context context)
  {
    // Only a finished check is cached. A call on the main thread returns false without caching, so
    // a later background call still runs the check.
    if (cachedAvailability == null)
    {
      try
      {
        Validator.notMainThread("GooglePlayServices isAvailable");
      }
      catch (Exception e)
      {
        DevLogger.w("GooglePlayServices isAvailable check not run: " + e.getMessage());
        return false;
      }
      // Set to false before the check so that an exception or a missing class leaves false cached.
      cachedAvailability = false;
      Integer result = null;
      try
      {
        boolean gmsAvailable = ReflectionUtils.isClassAvailable(GMS_AVAILABILITY_CLASS);
        if (gmsAvailable)
        {
          result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
          cachedAvailability = (result == ConnectionResult.SUCCESS);
        }
      }
      catch (Exception e)
      {

      }
      finally
      {
        if (!cachedAvailability)
        {
          // A null result means the class was missing or the call threw before returning a code.
          if (result == null)
          {
            DevLogger.w("GooglePlayServices access error. Did you add the " +
                    "'com.google.android.gms:play-services' dependency?");
          }
          else
          {
            String errorMessage = getErrorMessage(result);
            DevLogger.w("GooglePlayServices access error. GooglePlayServices isAvailable returned " +
                    "error code: " + result + " (" + errorMessage + ")");
          }
        }
      }
    }
    return cachedAvailability;
  }

  /**
   * Returns the version of the Google Play Services Library target.
   *
   * @param context Application context
   * @return int SDK target version or -1 if Google Play Services is not available
   */
  public static int getGooglePlayServicesVersion(Context context)
  {
    if (isGooglePlayServicesAvailable2(context))
    {
      // This is the library constant the app was built against, not a version read from the
      // device.
      return GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
    }
    else
    {
      return -1;
    }
  }

  /**
   * Requires both a Play Services check that passed and the advertising id class at runtime.
   */
  public static boolean isAdvertisingIdAvailable(Context context)
  {
    return isGooglePlayServicesAvailable2(context) &&
            ReflectionUtils.isClassAvailable(ADVERTISING_ID_CLIENT_CLASS);
  }

  /**
   * Returns the advertising id obtained from Google Play Services if it is available.
   * Returns null on a Nexus 5X device.
   *
   * @param context application context
   * @return The advertising id or null if not able to obtain
   */
  public static synchronized String getAdvertisingId(Context context)
  {
    String result = null;

    if (isAdvertisingIdAvailable(context) && isNotNexus5x())
    {
      try
      {
        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        // An exception or null info leaves the result null; the failure is only logged.
        if (adInfo != null)
        {
          result = adInfo.getId();
        }
      }
      catch (Exception e)
      {
        // Does not have correct values. Use defaults.
        DevLogger.w("GooglePlayServices access error: Unable to obtain AdvertisingIdClient.getAdvertisingIdInfo()");
      }
    }

    return result;
  }

  /**
   * Returns whether the user has enabled limit ad tracking on his device.
   * Returns false if running on a Nexus 5X device or if Google Play Services is not
   * available in the device.
   *
   * @param context Application context.
   * @return User preferences for limit ad tracking.
   */
  public static synchronized boolean isLimitAdTrackingEnabled(Context context)
  {
    boolean result = false;

    if (isAdvertisingIdAvailable(context) && isNotNexus5x())
    {
      try
      {
        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        if (adInfo != null)
        {
          result = adInfo.isLimitAdTrackingEnabled();
        }
      }
      catch (Exception e)
      {
        // Does not have correct values. Use defaults.
        DevLogger.w("GooglePlayServices access error: Unable to obtain AdvertisingIdClient.getAdvertisingIdInfo()");
      }
    }

    return result;
  }

  public static boolean isActivityRecognitionAvailable(Context context)
  {
    return isGooglePlayServicesAvailable2(context) &&
            ReflectionUtils.isClassAvailable(ACTIVITY_RECOGNITION_CLASS);
  }

  public static boolean isGeofenceAvailable(Context context)
  {
    return isGooglePlayServicesAvailable2(context) &&
            ReflectionUtils.isClassAvailable(GEOFENCE_CLASS);
  }

  private static boolean isNotNexus5x()
  {
    // Pattern.matches needs the whole model string to match, e.g. "Nexus 5X" or "nexus 5x", but
    // not "Nexus 5".
    return !Pattern.matches(NEXUS_MODEL_PATTERN, Build.MODEL);
  }

  /**
   * Maps a ConnectionResult code to a log label; codes not listed give "Unknown Code".
   */
  private static String getErrorMessage(int code)
  {
    String result;

    switch (code)
    {
      case ConnectionResult.API_UNAVAILABLE:
        result = "API Unavailable";
        break;
      case ConnectionResult.CANCELED:
        result = "Canceled";
        break;
      case ConnectionResult.DEVELOPER_ERROR:
        result = "Developer error";
        break;
      case ConnectionResult.INTERNAL_ERROR:
        result = "Internal Error";
        break;
      case ConnectionResult.INTERRUPTED:
        result = "Interrupted";
        break;
      case ConnectionResult.INVALID_ACCOUNT:
        result = "Invalid Account";
        break;
      case ConnectionResult.LICENSE_CHECK_FAILED:
        result = "License check failed";
        break;
      case ConnectionResult.NETWORK_ERROR:
        result = "Network Error";
        break;
      case ConnectionResult.RESOLUTION_REQUIRED:
        result = "Resolution Required";
        break;
      case ConnectionResult.SERVICE_DISABLED:
        result = "Service Disabled";
        break;
      case ConnectionResult.SERVICE_INVALID:
        result = "Service Invalid";
        break;
      case ConnectionResult.SERVICE_MISSING:
        result = "Service Missing";
        break;
      case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
        result = "Service Version Update Required";
        break;
      case ConnectionResult.SIGN_IN_FAILED:
        result = "Sign in Failed";
        break;
      case ConnectionResult.SIGN_IN_REQUIRED:
        result = "Sign in Required";
        break;
      case ConnectionResult.TIMEOUT:
        result = "Timeout";
        break;
      case ConnectionResult.SERVICE_UPDATING:
        result = "Service Updating";
        break;
      default:
        result = "Unknown Code";
    }

    return result;
  }
}
