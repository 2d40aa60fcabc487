/*
 * Decides whether an outgoing call should start the call timer, by sending EndCallService a
 * SEND_ACTION_ACTIVATE_TIMER intent with the number and START_TIME. OutEventGen and
 * OutGoingReceiver start it. Numbers shaped as *...# are dropped first, and then the inherited
 * mode flags pick the rule. Include mode requires a match in the include list, exclude mode drops
 * a match in the exclude list, and with neither flag every call starts the timer. On Android Q and
 * later the two list modes check the number from SharedStringHolder instead of the one in the
 * intent.
 */
package zenlano.androidapps.calltimer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import zenlano.androidapps.calltimer.utils.ChannelNotificationContext;
import zenlano.androidapps.calltimer.utils.SharedStringHolder;
import zenlano.androidapps.calltimer.utils.WakefulFilter;

public class NewContactFilter extends WakefulFilter {

    private SharedPreferences prefs = null;

    private static int notificationId = R.anim.abc_fade_out;

    public NewContactFilter()
    {
        super("New Contact FIlter");
    }

    boolean received = false;

    @Override
    protected void handleIntent(Intent intent) {


        // Set before the ready check, so it records every intent that arrives, including ones that
        // are then ignored.
        received = true;

        // When the inherited ready flag is false, the intent is dropped here.
        if (!ready) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            startForeground(notificationId,
                    new ChannelNotificationContext(getApplicationContext()).buildDefaultNotification(getText(R.string.app_name).toString(),
                            getText(R.string.app_name).toString()).build());
        }

        boolean isPreciseState = intent.getBooleanExtra("isprecisestate", false);


        String sendPhoneNumber = intent.getStringExtra("sendPhoneNumber");
        // Wall-clock start time from the receivers. If the extra is missing, the current time is
        // used.
        long startTimeLong = intent.getLongExtra("START_TIME", System.currentTimeMillis());
        // Used only to log how long the filtering took.
        long startTimeMachine = SystemClock.elapsedRealtime();

        // Codes such as *#06# are not calls
        if (!TextUtils.isEmpty(sendPhoneNumber))
        {
            // Both ends are checked, so "*31" without a closing # goes on as a call. The TextUtils
            // check above ensures charAt(0) is never reached on null or "".
            if (sendPhoneNumber.charAt(0) == '*' && sendPhoneNumber.charAt(sendPhoneNumber.length()-1) == '#')
            {
                return;
            }
        }

        if (includeMode == true)
        {
            String number = sendPhoneNumber;

            // In both list modes the Q+ number comes from SharedStringHolder, not from the intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                number = SharedStringHolder.getInstance().getValue();
            }

            // With no include match nothing is sent, so the timer does not start.
            if (matchesIncludeList(number) )
            {
                Intent endCallIntent = new Intent(getApplicationContext(), EndCallService.class);
                endCallIntent.putExtra("sendPhoneNumber",number)
                        .putExtra("START_TIME", startTimeLong)
                        .putExtra("ACTION_NAME", CallTimerConstants.SEND_ACTION_ACTIVATE_TIMER);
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
        else if (excludeMode == true)
        {
            String number = sendPhoneNumber;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                number = SharedStringHolder.getInstance().getValue();
            }


            // A number on the exclude list ends here with no timer.
            if (matchesExcludeList(number)) return;

            Intent endCallIntent = new Intent(getApplicationContext(), EndCallService.class)
                    .putExtra("ACTION_NAME", CallTimerConstants.SEND_ACTION_ACTIVATE_TIMER)
                    .putExtra("sendPhoneNumber", number)
                    .putExtra("START_TIME", startTimeLong);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                getApplicationContext().startForegroundService(endCallIntent);
            } else {
                getApplicationContext().startService(endCallIntent);
            }

        }
        else
        {
            // With neither mode set, the intent's own number is used, even on Q and later.
            Intent endCallIntent = new Intent(getApplicationContext(), EndCallService.class)
                    .putExtra("ACTION_NAME", CallTimerConstants.SEND_ACTION_ACTIVATE_TIMER)
                    .putExtra("sendPhoneNumber", sendPhoneNumber)
                    .putExtra("START_TIME", startTimeLong);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {
                getApplicationContext().startForegroundService(endCallIntent);
            }
            else
            {
                getApplicationContext().startService(endCallIntent);
            }

        }
        // Elapsed milliseconds from the start of filtering to this point.
        if (DebugFlags.enabled) Log.d("CallTimer","Contact filter excecution time : " + (SystemClock.elapsedRealtime() - startTimeMachine));

    }



}
