/*
 * Broadcast receiver that logs every broadcast it gets and, only for the package-replaced action,
 * enqueues BootJobIntent to schedule the daily alarm again.
 */
package zenlano.androidapps.calltimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppUpdateReceiver extends BroadcastReceiver {

    private final String packageReplacedAction = "android.intent.action.MY_PACKAGE_REPLACED";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("CallTimer", "===Package updated===");
        if (packageReplacedAction.equals(intent.getAction())) {
            Log.i("CallTimer", "===Register alarm on update===");
            // An empty intent is enough because onHandleWork ignores its contents.
            BootJobIntent.enqueue(context, new Intent());
        }
    }
}
