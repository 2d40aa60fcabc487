/*
 * Handles an incoming ringing call by deciding whether to start EndCallService with
 * SEND_ACTION_RINGING, passing the number and start time on unchanged. When the inherited
 * includeMode flag is set, the number must match the include list and the specificIncomingKey flag
 * in the fastsavedprefs preferences must be true. In any other mode the service is started for
 * every call without checking a list. On Android O and later both this service and EndCallService
 * are run as foreground services.
 */
package zenlano.androidapps.calltimer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import zenlano.androidapps.calltimer.utils.ChannelNotificationContext;
import zenlano.androidapps.calltimer.utils.WakefulFilter;

public class IncomingContactFilter extends WakefulFilter {

    private SharedPreferences prefs = null;

    private static int notificationId = R.anim.abc_fade_out;

    public IncomingContactFilter()
    {
        super("Incoming Contact FIlter");
    }

    @Override
    protected void handleIntent(Intent intent)
    {

        // A service launched with startForegroundService must call startForeground soon after
        // starting, or the system stops it. The notification is built here before any other work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            startForeground(notificationId,
                    new ChannelNotificationContext(getApplicationContext()).buildDefaultNotification(getText(R.string.app_name).toString(),
                            getText(R.string.app_name).toString()).build());
        }

        String sendPhoneNumber = intent.getStringExtra("sendPhoneNumber");
        // The receiver fills this from elapsedRealtime, and the default uses the same clock, so
        // the value stays on one time base.
        long startTimeLong = intent.getLongExtra("START_INCOMING_CALL", SystemClock.elapsedRealtime());

        if (DebugFlags.enabled)
        {
            Log.d("CallTimer","mIsExclded value: " + excludeMode);
        }

        if (includeMode == true)
        {

            if (matchesIncludeList(sendPhoneNumber))
            {
                // Preferences are read only after the include list matches.
                prefs = getSharedPreferences("fastsavedprefs", Context.MODE_PRIVATE);
                // A missing key reads as false, which sends nothing even for a matching number.
                Boolean notify = prefs.getBoolean(FeatureKeys.specificIncomingKey, false);

                if (notify)
                {
                    Intent endCallIntent = new Intent(getApplicationContext(), EndCallService.class)
                            .putExtra("ACTION_NAME", CallTimerConstants.SEND_ACTION_RINGING)
                            .putExtra("sendPhoneNumber", sendPhoneNumber)
                            .putExtra("START_INCOMING_CALL", startTimeLong);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                    {
                        getApplicationContext().startForegroundService(endCallIntent);
                    }
                    else
                    {
                        getApplicationContext().startService(endCallIntent);
                    }
                }
            }

        }
        else
        {
            // Outside include mode every ringing call is forwarded without a list check.
            Intent endCallIntent = new Intent(getApplicationContext(), EndCallService.class)
                    .putExtra("ACTION_NAME", CallTimerConstants.SEND_ACTION_RINGING)
                    .putExtra("sendPhoneNumber", sendPhoneNumber)
                    .putExtra("START_INCOMING_CALL", startTimeLong);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {
                getApplicationContext().startForegroundService(endCallIntent);
            }
            else
            {
                getApplicationContext().startService(endCallIntent);
            }

        }



    }



}
