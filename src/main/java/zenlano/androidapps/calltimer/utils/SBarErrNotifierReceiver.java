/*
 * Acts on a notification broadcast according to its type extra, which defaults to 1 when absent.
 */
package zenlano.androidapps.calltimer.utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import zenlano.androidapps.calltimer.CallTimerConstants;
import zenlano.androidapps.calltimer.EndCallService;
import zenlano.androidapps.calltimer.R;

public class SBarErrNotifierReceiver extends BroadcastReceiver {

    private static int fadeOutAnim = R.anim.abc_fade_out;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }
        // Type 3 asks EndCallService to disable the timer. Type 2 only cancels the notification
        // with id 4. Type 1 cancels that notification and stops EndCallService. Any other value
        // does nothing.
        int type = intent.getIntExtra("type", 1);
        if (type == 3) {
            Log.i("CallTimer", "===Disabling timer now.");
            Intent i = new Intent(context, EndCallService.class);
            i.putExtra("ACTION_NAME", CallTimerConstants.SEND_DISABLE_TIMER);
            context.startService(i);
        } else if (type == 2) {
            NotificationManager mgr = NotificationHelper.getManager();
            mgr.cancel(4);
        } else if (type == 1) {
            NotificationManager mgr = NotificationHelper.getManager();
            mgr.cancel(4);
            context.stopService(new Intent(context, EndCallService.class));
        }

    }
}
