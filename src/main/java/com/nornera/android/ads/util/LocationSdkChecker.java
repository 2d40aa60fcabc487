/*
 * Tells whether the location SDK class is present and whether geofencing can be used. The class
 * check runs once and its result, including false from an exception, is cached in a static field
 * guarded by the class lock.
 */
package com.nornera.android.ads.util;

import android.content.Context;

import com.nornera.android.core.util.ReflectionUtils;
import com.nornera.android.location.InLocoPrivate;

@SuppressWarnings("unused")
public class LocationSdkChecker
{

    /**
     * Null means not yet checked; after the first call it holds the cached answer.
     */
    private static Boolean locationSdkAvailable;

    public static synchronized boolean isLocationSdkAvailable()
    {
        if (locationSdkAvailable == null)
        {
            try
            {
                locationSdkAvailable = ReflectionUtils.isClassAvailable("com.nornera.android.location.InLoco");
            }
            catch (Exception e)
            {
                locationSdkAvailable = false;
            }
        }
        return locationSdkAvailable;
    }

    public static boolean isGeofencingAvailable(Context context)
    {
        // The && short-circuit means the geofencing call runs only when the location SDK class was
        // found.
        return isLocationSdkAvailable() && InLocoPrivate.Geofencing.isAvailable(context);
    }

}
