package zenlano.androidapps.calltimer.utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The "Ok" action of the overlay-permission notification (id 6): clears it and opens the screen
 * where drawing over other apps is allowed.
 */
public class DrawOverReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(context == null || intent == null){
			return;
		}
		//remove the notification
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(6);
		Intent newIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + context.getPackageName()));
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try{
			context.startActivity(newIntent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
