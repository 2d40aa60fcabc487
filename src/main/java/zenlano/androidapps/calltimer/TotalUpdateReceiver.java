/*
 * Turns a total-update broadcast into queued work on TotalUpdateJobIntent, passing it an empty
 * Intent.
 */
package zenlano.androidapps.calltimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class TotalUpdateReceiver extends BroadcastReceiver {

	public static String totalUpdateAction =
        "zenlano.androidapps.calltimer.totalupdate";

	@Override
	public void onReceive(Context context, Intent intent) {
		final Bundle extras = intent.getExtras();
		// The action is read from an extra of the same name rather than from getAction; missing
		// extras throw a NullPointerException.
		final String action = extras.getString( totalUpdateAction );
		if ( action.equals(totalUpdateAction) ) {
            if (DebugFlags.enabled)
			    Log.d("CallTimer", "Total update receiver runned");
            TotalUpdateJobIntent.enqueueUpdate(context, new Intent());
		}
	}
}
