/*
 * Shows the terminate-call text on each tick delivered; priority 1 places it in
 * NotificationScheduler's second slot, after the priority 0 sound listener.
 */
package zenlano.androidapps.calltimer;

import android.util.Log;

import zenlano.androidapps.calltimer.utils.NotificationHelper;

public class CallEndNotifier implements TickListener {
	
	private EndCallService endCallService = null;

	@Override
	public void onTick(long millisUntilFinished) {
		if (DebugFlags.enabled) Log.d("CallTimer", "Message notified");
		NotificationHelper.showText(R.string.notification_terminate_call);
	}

	@Override
	public int getPriority() {
		return 1;
	}
}
