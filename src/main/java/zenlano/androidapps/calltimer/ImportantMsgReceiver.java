package zenlano.androidapps.calltimer;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Tap and "Configure" action of the can't-hang-up notification (id 4), which CallEnder posts when
 * the app has no notification access: clears it and opens the notification-access settings.
 */
public class ImportantMsgReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(context == null || intent == null){
			return;
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(4);
		Intent newIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try{
			context.startActivity(newIntent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
