/*
 * Receives PHONE_STATE broadcasts and turns a ringing call into work for IncomingContactFilter. It
 * also starts EndCallService with SEND_ACTION_OFFHOOK when a call goes off-hook and AdsManager
 * says ads should show. Call start times are taken from SystemClock.elapsedRealtime, unlike the
 * wall-clock times used on the outgoing path. States other than RINGING and OFFHOOK are ignored.
 */
package zenlano.androidapps.calltimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import zenlano.androidapps.calltimer.ads.AdsManager;
import zenlano.androidapps.calltimer.intermod.CallStateHolder;

/**
 * Handles PHONE_STATE broadcasts. It does nothing unless both the incoming and timer flags in
 * CallStateHolder are set.
 */
public class IncomingReceiver extends BroadcastReceiver
{

    boolean started = false;

    /**
     * Holds the CallStateHolder singleton from the moment the receiver instance is created. Its
     * flags are read again on each broadcast.
     */
    CallStateHolder settings = CallStateHolder.getInstance();


    @Override
    public void onReceive(Context context, Intent intent)
    {

        // This check runs before the null check on intent, so a missing incoming or timer flag
        // ends the call early regardless of the intent.
        if (settings.getIncomingEnabled() == false || settings.getTimerEnabled() == false)
        {
            return;
        }

        if (intent  == null) return;

        // Taken before any other work so it marks when the broadcast arrived. It is later passed
        // on as START_INCOMING_CALL.
        long startTimeInMillis = SystemClock.elapsedRealtime();
        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);


        String action = intent.getAction();
        // An intent with no action is dropped before anything is logged.
        if (action == null) return;

        Log.i("CallTimer", "=== Incoming receiver, state changed to: " + stateStr);
        Log.i("CallTimer", "===Incoming number: " + number + ", Action: " + action);

        if (action.equals("android.intent.action.PHONE_STATE"))
        {
            dispatchPhoneState(context, startTimeInMillis, stateStr, number);
        }
    }

    /**
     * RINGING starts IncomingContactFilter. OFFHOOK may start EndCallService for ads, and IDLE or
     * an unknown state does nothing.
     */
    private void dispatchPhoneState(Context context, long startTime, String stateStr, String number) {

        if(TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)){
            //Ringing state
            //This code will execute when the phone has an incoming call
            Log.d("CallTimer", "===== BEGIN RINGING ===== number: " + number);

            Intent incomingIntent = new Intent(context, IncomingContactFilter.class)
                    .putExtra("sendPhoneNumber",number)
                    .putExtra("START_INCOMING_CALL", startTime);
            // On O and later the service is started as a foreground service, and
            // IncomingContactFilter answers by calling startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                context.startForegroundService(incomingIntent);
            }
            else
            {
                context.startService(incomingIntent);
            }

        }
        else if(TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr))
        {

            Log.i("CallTimer", "===IncomningReceiver - Phone State OFFHOOK at " + System.currentTimeMillis());

            if (AdsManager.getInstance().shouldShowAds())
            {
                // Takes a fresh elapsedRealtime reading instead of reusing startTime. No phone
                // number is attached to this intent.
                long startTimeLong = SystemClock.elapsedRealtime();
                    Intent displayRewarded = new Intent(context, EndCallService.class)
                            .putExtra("ACTION_NAME", CallTimerConstants.SEND_ACTION_OFFHOOK);
                    displayRewarded.putExtra("START_INCOMING_CALL", startTimeLong);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(displayRewarded);
                    } else {
                        context.startService(displayRewarded);
                    }

            }
        }
    }
}
