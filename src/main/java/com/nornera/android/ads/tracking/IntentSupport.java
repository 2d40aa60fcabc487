/*
 * Reports whether a calendar event intent can be handled; below API level 14 it returns false
 * without querying the device.
 */
package com.nornera.android.ads.tracking;

import android.content.Context;
import android.os.Build;

import com.nornera.android.core.profile.Device;

public final class IntentSupport
{
    public static boolean canHandleIntent(final Context context)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            return false;
        }

        return Device.canHandleIntent(context, CalendarEventIntents.createCalendarEventIntent(null));
    }
}
