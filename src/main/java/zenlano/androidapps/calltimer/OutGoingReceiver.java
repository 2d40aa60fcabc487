/*
 * Forwards an outgoing call's number, read from Intent.EXTRA_PHONE_NUMBER, to NewContactFilter
 * with a wall-clock START_TIME taken on receipt and isprecisestate set to false. NewContactFilter
 * then decides whether the timer starts. On Android O and later it is launched as a foreground
 * service, and that filter calls startForeground.
 */
package zenlano.androidapps.calltimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class OutGoingReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        // Taken first so the start time reflects when the broadcast arrived.
        long startTimeLong = System.currentTimeMillis();

        String sendPhoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

        Log.d("CallTimer", "===== Begin Outgoing call ===== " + startTimeLong);

        Intent contactFilterIntent = new Intent(context, NewContactFilter.class)
                .putExtra("sendPhoneNumber", sendPhoneNumber)
                .putExtra("START_TIME", startTimeLong)
                .putExtra("isprecisestate", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            context.startForegroundService(contactFilterIntent);
        }
        else
        {
            context.startService(contactFilterIntent);
        }

    }

}
