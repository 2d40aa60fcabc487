/*
 * Hangs up the current call through a chain of fallbacks. From Android 9 it asks TelecomManager,
 * which needs the answer-calls permission; on earlier versions it reaches the hidden ITelephony
 * interface by reflection. When reflection fails, or endCall is refused while the app holds
 * notification listener access, it sends the PendingIntent given through setPendingIntent. When
 * endCall is refused without that access, it posts a notification leading to ImportantMsgReceiver
 * and reports failure.
 */
package zenlano.androidapps.calltimer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import zenlano.androidapps.calltimer.intermod.CallStateHolder;
import zenlano.androidapps.calltimer.utils.ChannelNotificationContext;
import zenlano.androidapps.calltimer.utils.PermissionUtils;

import java.lang.reflect.Method;

public class CallEnder {
	PendingIntent pendingIntent = null;
	Context context = CallStateHolder.getInstance().getAppContext();
	
	/**
	 * Returns false on Android 9 and later when the telecom service is missing or the permission
	 * is absent, without trying the older paths.
	 */
	public boolean endCall() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
			if (tm == null || !PermissionUtils.hasAnswerCallsPermission(context)) return false;
			return tm.endCall();
		}
		return endCallViaTelephony();
	}
	
	/**
	 * Must be set before endCall for the fallback paths to succeed; without it they return false.
	 */
	public void setPendingIntent(PendingIntent intent) {
		pendingIntent = intent;
	}
	
	private boolean endCallViaTelephony() {
		ITelephony telephonyService;
	    try {
	        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        // getITelephony is a hidden method of the concrete TelephonyManager class, so it is
	        // looked up by name and made accessible before it is invoked.
	        Class<?> cls = Class.forName(telephonyManager.getClass().getName());
	        Method method = cls.getDeclaredMethod("getITelephony");
	        method.setAccessible(true);
	        telephonyService = (ITelephony) method.invoke(telephonyManager);
	    } catch (Exception e) {
	        Log.e("CallTimer", "FATAL ERROR: could not connect to telephony subsystem");
	        Log.e("CallTimer", "Exception object: " + e);
	        e.printStackTrace();
	        return endCallViaPendingIntent();
	    }
	    try {
	    	return telephonyService.endCall();
	    } catch (SecurityException e) {
	    	e.printStackTrace();
	    	if (!hasNotificationListenerAccess()){
	    		showCantHangUpNotification();
	    		return false;
	    	}
	    	return endCallViaPendingIntent();
	    }
	}
	
	private boolean endCallViaPendingIntent() {
		// Auto-disconnect is switched off before the intent is sent, even when there is no intent
		// or sending fails.
		CallStateHolder.getInstance().setAutoDisconnect(false);
    	if (pendingIntent != null) {
            try {
                pendingIntent.send();
                return true;
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    	return false;
	}
	
	private void showCantHangUpNotification() {
		
		// Both branches post with id 4, so a repeated failure replaces the earlier notification
		// rather than adding another.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ChannelNotificationContext cnc = new ChannelNotificationContext(context);
			Notification.Builder builder = cnc.buildHeadsUpNotification(
					context.getString(R.string.notification_cant_hangup),
					context.getString(R.string.notification_tap_config));
			configureNotification(builder);
			cnc.notify(4, builder);
			return;
		}
		
		Notification.Builder mBuilder = new Notification.Builder(context);
		mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setSmallIcon(R.drawable.icon);
        mBuilder.setContentTitle(context.getString(R.string.notification_cant_hangup));
        mBuilder.setContentText(context.getString(R.string.notification_tap_config));
        mBuilder.setOngoing(true);
        mBuilder.setVibrate(new long[] { 0, 1000, 1000});
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        mBuilder.setAutoCancel(true);
        configureNotification(mBuilder);
        NotificationManager mNotificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(4, mBuilder.build());
	}
	
	/**
	 * The same broadcast PendingIntent serves as the tap action and as the Configure button; a
	 * null builder returns after the intent has been created.
	 */
	private void configureNotification(Notification.Builder mBuilder) {
		Intent intent = new Intent(context, ImportantMsgReceiver.class);
	    PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	    if (mBuilder == null) return;
		mBuilder.setContentIntent(pIntent);
        mBuilder.addAction(android.R.drawable.ic_menu_preferences, context.getString(R.string.notification_configure), pIntent);
	}
	
	/**
	 * The secure setting holds flattened component names joined by colons. Access is granted when
	 * any entry parses and belongs to this package; an empty or missing setting gives false.
	 */
	private boolean hasNotificationListenerAccess() {
		final String apkName = context.getPackageName();
		String rawListeners = Settings.Secure.getString(context.getContentResolver(),
				"enabled_notification_listeners");
		if (!TextUtils.isEmpty(rawListeners)) {
		    final String[] names = rawListeners.split(":");
		    for (int i = 0; i < names.length; i++) {
		        final ComponentName cn = ComponentName.unflattenFromString(names[i]);
		        if (cn != null) {
		            if (TextUtils.equals(apkName, cn.getPackageName())) {
		                return true;
		            }
		        }
		    }
		}
		return false;
	}
}
