/*
 * Tick listener that, on each tick, beeps, vibrates or does both, according to the
 * notification_type preference read once at construction. Priority 0 puts it first in
 * NotificationScheduler's observer array.
 */
package zenlano.androidapps.calltimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SoundNotifier implements TickListener {

	Context context = null;
	long shortIntervalMs = 10000;
	boolean isActive = false;
	long longIntervalMs = 60000;
	String notificationType = null;
	private String soundUri = null;
	private int soundVolume = 5;
	boolean isRepeating = false;

	public SoundNotifier(Context context) {
		this.context = context;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		notificationType = prefs.getString("notification_type", "beep");
		soundUri = prefs.getString("soundconfig",
				"content://settings/system/notification_sound");
		soundVolume = prefs.getInt("soundvolume", 5);
	}

	private void notifyByType() {
		// A new single-thread executor per tick runs the alert off the caller's thread; calling
		// shutdown in finally still lets the submitted task finish.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			executor.submit(new Runnable() {
				
				@Override
				public void run() {
					// beepvibration starts vibration before sound; none only logs, and any other
					// value logs an error.
					if (notificationType.equals("beep")) {
						playSound();
					} else if (notificationType.equals("vibration")) {
						vibrate();
					} else if (notificationType.equals("beepvibration")) {
						vibrate();
						playSound();
					} else if (notificationType.equals("none")) {
						Log.i("CallTimer", "===Warn: notification type was none");
					} else {
						Log.e("CallTimer", "===Error: Wrong notification type");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!executor.isShutdown()) executor.shutdown();
		}
	}

	private void vibrate() {
		// A fresh AlertPlayer is needed for each alert because playUri clears its context; the
		// two-argument constructor creates no MediaPlayer, which vibration does not use.
		AlertPlayer dv = new AlertPlayer(context, false);
		dv.vibrateForDuration();
	}

	private void playSound() {
		AlertPlayer ap = new AlertPlayer(context);
		ap.playConfiguredSound();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		
		notifyByType();
		
	}

	@Override
	public int getPriority() {
		return 0;
	}
}
