/*
 * Handles a broadcast by removing the notification with id 5 and opening SettingsActivity; a null
 * context or intent makes it do nothing.
 */
package zenlano.androidapps.calltimer.utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import zenlano.androidapps.calltimer.SettingsActivity;

public class OpenSettingsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(context == null || intent == null){
			return;
		}
		//remove the notification
		NotificationManager mgr= NotificationHelper.getManager();
		mgr.cancel(5);
		Intent newIntent = new Intent(context, SettingsActivity.class);
		// NEW_TASK is needed because a receiver's context is not an activity. CLEAR_TOP reuses an
		// existing SettingsActivity by closing the activities above it.
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try{
			context.startActivity(newIntent);
		}catch(Exception e){
			e.printStackTrace();
		}
	     
	}
}
