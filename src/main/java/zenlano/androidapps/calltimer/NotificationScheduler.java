package zenlano.androidapps.calltimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import zenlano.androidapps.calltimer.intermod.CallStateHolder;
import zenlano.androidapps.calltimer.utils.TimeUtils;

/*
 * Design areas for this class:
 * 	- when to notify on
 * 	- when to stop on
 *  - which kind of notification
 * */
public class NotificationScheduler implements TickSource {

	/**
	 * Slots are indexed by listener priority, so priorities must be 0 or 1, and a second listener
	 * with the same priority replaces the first.
	 */
	TickListener[] observers = new TickListener[2];

	long notifyWhenMinutes;

	long notifyIntervalMinutes;

	boolean periodicEnabled;

	boolean autoHangupEnabled;

	public NotificationScheduler() {

		// Initialize preferences

		Context context = CallStateHolder.getInstance().getAppContext();
		SharedPreferences prefs = null;
		if (context != null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context);

		if (prefs != null) {
			final long startTime = System.currentTimeMillis();
			// Stored as strings, so a non-numeric value throws here.
			notifyWhenMinutes = Long.parseLong(prefs.getString("notificationwhen", "10"));
			notifyIntervalMinutes = Long.parseLong(prefs.getString("notificationinterval", "60"));
			periodicEnabled = prefs.getBoolean("periodicnotification", false);
			autoHangupEnabled = prefs.getBoolean("autohangup", true);
			final long endTime = System.currentTimeMillis();
			final long totalTime = endTime - startTime;
			Log.i("CallTimer", "===Notifywhen = " + notifyWhenMinutes + ", Execute time: " + totalTime);
		} else { // O/W first fallback onto class defaults
			notifyWhenMinutes = 10;
			notifyIntervalMinutes = 60;
			periodicEnabled = false;
			autoHangupEnabled = true;
		}
	}

	@Override
	public void addObserver(TickListener tl) {
		observers[tl.getPriority()] = tl;
	}


	// Decides the level during notification
	// Level 1 - periodic notification
	// Level 2 - auto hangup notification
	// Level 3 - both
	@Override
	public void onTick(long millisUntilFinished) {
		// Level is a bit sum: 2 for the auto-hangup window, plus 1 for a periodic hit.
		int notificationLevel = computeNotifyLevel(millisUntilFinished);

		if (notificationLevel == 0) return;

		if (notificationLevel == 2 || notificationLevel == 1 || notificationLevel == 3) {
			for (int i = 0; i < observers.length; i++) {
				Log.i("CallTimer", "===Observer " + i);
				if (observers[i] != null)
					observers[i].onTick(millisUntilFinished);
			}
		}
	}

	private int computeNotifyLevel(long millisUntilFinished) {
		final long roundRemaining = TimeUtils.roundUpToSecond(millisUntilFinished);
		int result = 0; // No notification

		// The window compares the minute setting times 1000, so 10 means 10000 to 9000 ms before the
		// end.
		long whenMins = notifyWhenMinutes;
		// Notify within the last second before the configured time
		if (autoHangupEnabled && whenMins*1000L >= millisUntilFinished && millisUntilFinished > (whenMins-1)*1000L)
			result = 2;

		// Should we notify at this step?
		boolean useRepeatNotification = this.periodicEnabled & this.notifyIntervalMinutes > 0;
		// Example: when 10, interval 60 and 51000 left give 51000+10000-1000 = 60000, which
		// fires. Periodic hits are matched only on whole seconds.
		if (useRepeatNotification && (roundRemaining + (this.notifyWhenMinutes * 1000L) - 1000L)
				% (this.notifyIntervalMinutes * 1000L) == 0)
			result+=1;
		return result;
	}
}
