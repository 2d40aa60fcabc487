/*
 * Posts a high-priority notification saying memory is very low and the call must be hung up
 * manually, with Cancel and Stop actions. Both actions, and a tap on the notification body, are
 * broadcast PendingIntents aimed at SBarErrNotifierReceiver, told apart by the "type" extra. On
 * Android O and later the notification uses ChannelNotificationContext's heads-up channel. Older
 * releases set vibration and priority on the builder directly.
 */
package zenlano.androidapps.calltimer.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import zenlano.androidapps.calltimer.R;
import zenlano.androidapps.calltimer.intermod.CallStateHolder;

public class CallStopNotifier {
	
	/**
	 * Read once, when the notifier is constructed, from the application context CallStateHolder
	 * returns at that moment.
	 */
	private Context context = CallStateHolder.getInstance().getAppContext(); 
	
	@SuppressWarnings("deprecation")
	public void showLowMemoryNotification() {

		Notification.Builder builder;
		// Channels exist only from Android O, so older releases must carry vibration and priority
		// on the builder itself.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			ChannelNotificationContext ncontext =
				new ChannelNotificationContext(context);
			builder = ncontext.buildHeadsUpNotification("Very low memory", "Please hang up call manually");
		} else {
	        builder = new Notification.Builder(context);
	        builder.setSmallIcon(R.drawable.icon).setContentTitle("Very low memory")
	                .setContentText("Please hang up call manually")
	                .setVibrate(new long[]{0, 500, 1000})
	                .setPriority(Notification.PRIORITY_HIGH);
		}

        // Cancel is added before Stop, so the actions appear in that order.
        addCancelAction(builder);
        addStopAction(builder);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
        .notify(4, builder.build());
	}
	
	public void addStopAction(Notification.Builder builder) {
		PendingIntent stopPendingIntent = getStopIntent();
        // A tap on the notification body sends the same stop broadcast as the Stop button.
        builder.setContentIntent(stopPendingIntent);
        builder.addAction(R.drawable.ic_media_stop, context.getString(R.string.status_stop_timer),
                stopPendingIntent);
	}
	
	public void addCancelAction(Notification.Builder builder) {
		PendingIntent cancelPendingIntent = getCancelIntent();
        builder.addAction(android.R.drawable.ic_delete, context.getString(android.R.string.cancel),
                cancelPendingIntent);
	}
	
	public PendingIntent getStopIntent() {
		return createBroadcastIntent(1);
	}
	
	public PendingIntent getCancelIntent() {
		return createBroadcastIntent(2);
	}
	
	/**
	 * The "type" extra tells the receiver which action was chosen: 1 is stop and 2 is cancel. The
	 * type is also the request code, so the two actions are distinct PendingIntents.
	 */
	private PendingIntent createBroadcastIntent(int type) {
		Intent broadcastIntent = new Intent(context, SBarErrNotifierReceiver.class);
        broadcastIntent.putExtra("type", type);
        return PendingIntent.getBroadcast(context, type, broadcastIntent, PendingIntent.FLAG_IMMUTABLE);
	}
}
