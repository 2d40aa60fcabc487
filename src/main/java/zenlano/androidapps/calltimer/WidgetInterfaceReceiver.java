package zenlano.androidapps.calltimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the widget's PendingIntent and hands the work to the widget interface service.
 */

public class WidgetInterfaceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("CallTimer","===Received from Pending intent");
        // The incoming intent is not passed on; a blank Intent is queued, so the service cannot
        // tell what triggered it.
        CallTimerWidget.WidgetInterfaceService.enqueueStateChange( context, new Intent () );
    }
}
