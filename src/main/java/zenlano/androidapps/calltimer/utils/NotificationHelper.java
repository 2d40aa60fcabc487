/*
 * Shows a one-line text notification built from a string resource id. It posts through a
 * NotificationManager fetched once, on first load of the class, from CallStateHolder's application
 * context. On Android O and later the builder comes from ChannelNotificationContext's default
 * channel; older releases use a plain builder with only the small icon.
 */
package zenlano.androidapps.calltimer.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import zenlano.androidapps.calltimer.R;
import zenlano.androidapps.calltimer.intermod.CallStateHolder;

public class NotificationHelper {
	
	private static int defaultNotificationId = R.anim.abc_fade_out;
	/**
	 * Public so ContactHelper's permission notification posts under this same id.
	 */
	public static int ongoingNotificationId = 5;
	
	// notification manager is instance of system service
	private static final NotificationManager manager =  (NotificationManager) CallStateHolder
			.getInstance().getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);	
	/**
	 * Shared by all calls and replaced on each showNotification.
	 */
	private static Notification.Builder builder;
	
	public static void showText(int i) {
		showNotification(i, defaultNotificationId);
	}
	
	public static void showNotification(int i, int notId) {
		// strip text from string resource
		CharSequence t = CallStateHolder.getInstance().getAppContext().getText(i);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			ChannelNotificationContext ncontext
				= new ChannelNotificationContext(CallStateHolder.getInstance().getAppContext());
			NotificationHelper.builder =
				ncontext.buildDefaultNotification("", "");
		} else {
			NotificationHelper.builder =
				new Notification.Builder(CallStateHolder.getInstance().getAppContext()).setSmallIcon(R.drawable.icon);
		}
		
		builder.setContentText(t)
		.setTicker(t);
		
		// Posting under an id already in use replaces that notification.
		manager.notify(notId, builder.build());
	}
	
	public static NotificationManager getManager() {
		return manager;
	}
}
