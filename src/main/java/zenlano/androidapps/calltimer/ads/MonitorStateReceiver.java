package zenlano.androidapps.calltimer.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import zenlano.androidapps.calltimer.utils.ContactHelper;
import zenlano.androidapps.calltimer.utils.TimeUtils;

/**
 * Call state monitor for the calls the timer does not handle. It is switched on as a component
 * only while incoming calls are not timed (AdSettingsManager, PrefsFragment), so it watches
 * incoming calls: when an answered incoming call ends it opens the after-call summary with the
 * stored balance. A call that was never answered opens nothing.
 */
public class MonitorStateReceiver extends BroadcastReceiver {

	// A manifest receiver gets a new instance per broadcast, so the call in progress is kept here.
	private static boolean ringing = false;
	private static boolean answered = false;
	private static String number = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) return;
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		String incoming = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		Log.i("CallTimer", "===Monitor, state changed to: " + state);

		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			ringing = true;
			if (incoming != null) number = incoming;
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			// Off-hook without a ring first is an outgoing call, which the timer itself handles.
			answered = ringing;
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			if (answered) {
				showSummary(context, number);
			}
			ringing = false;
			answered = false;
			number = null;
		}
	}

	private void showSummary(Context context, String phoneNumber) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences fastPrefs = context.getSharedPreferences("fastsavedprefs", Context.MODE_PRIVATE);
		long total = Long.parseLong(settings.getString("beginbalance", "0"));
		long used = fastPrefs.getLong("crossused", 0L);
		long remain = total - (settings.getBoolean("crossround", false) ? used : TimeUtils.toMinutesRoundedUp(used));
		ContactHelper.setContext(context.getApplicationContext());
		String contactName = ContactHelper.findContactName(phoneNumber);
		ContactHelper.setContext(null);
		new CallSummary().onCallEnded(phoneNumber == null ? "" : phoneNumber,
				contactName == null ? "" : contactName, remain, total, false);
	}
}
