/*
 * Cancels the call timer when the phone goes idle. It ignores the broadcast's extras and asks
 * TelephonyManager for the current call state. Only CALL_STATE_IDLE sends EndCallService a
 * SEND_ACTION_CANCEL_TIMER intent with the current wall-clock time as START_TIME. Ringing and
 * off-hook do nothing.
 */
package zenlano.androidapps.calltimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

        TelephonyManager telephony = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

        // This is the state at the moment onReceive runs, not a value taken from the intent.
        int callState = telephony.getCallState();
        if (DebugFlags.enabled) Log.d("CallTimer","PhoneStateReceiver.onReceive - Phone State changed: " + callState);

		switch (callState)
        {
            case TelephonyManager.CALL_STATE_IDLE:
                if (DebugFlags.enabled) Log.d("CallTimer","PhoneStateReceiver.onReceive - Phone State iddle at: " + System.currentTimeMillis());

                Intent idleIntent = new Intent(context, EndCallService.class);
                idleIntent.putExtra("ACTION_NAME", CallTimerConstants.SEND_ACTION_CANCEL_TIMER);
                // Wall-clock time, the same base as the START_TIME values sent on the outgoing
                // path.
                idleIntent.putExtra("START_TIME", System.currentTimeMillis());

                // Like the other receivers, startForegroundService is used on O and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(idleIntent);
                } else {
                    context.startService(idleIntent);
                }
                break;
            default:
                break;
        }
		
	}

}
