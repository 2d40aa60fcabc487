/*
 * Wraps a Context so it can register the app's three notification channels and hand out
 * Notification.Builders already bound to one of them. The constructor creates the "default",
 * "second" and "headup" channels each time an instance is made. Each build method names one of
 * those ids, so the ids in the constructor and in the builders must match. NotificationChannel and
 * channel-aware builders exist only from Android O, and the callers here construct this class only
 * behind an SDK_INT >= O check.
 */
package zenlano.androidapps.calltimer.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.provider.Settings;

import zenlano.androidapps.calltimer.R;

public class ChannelNotificationContext extends ContextWrapper {

    public ChannelNotificationContext(Context base) {
        super(base);

        // On Android O and later the channel's importance, not a priority on the builder, decides
        // how intrusive its notifications are.
        NotificationChannel defaultChannel = new NotificationChannel("default",
        		getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
        defaultChannel.setLightColor(Color.GREEN);
        defaultChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getNotificationManager().createNotificationChannel(defaultChannel);
        
        NotificationChannel ongoingChannel = new NotificationChannel("second",
        		"Ongoing call", NotificationManager.IMPORTANCE_HIGH);
        ongoingChannel.setLightColor(Color.GREEN);
        ongoingChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager().createNotificationChannel(ongoingChannel);
        
        NotificationChannel headsupChannel = new NotificationChannel("headup",
        		"Important Info", NotificationManager.IMPORTANCE_HIGH);
        headsupChannel.setLightColor(Color.RED);
        headsupChannel.enableVibration(true);
        headsupChannel.setVibrationPattern(new long[]{0, 500, 1000});
        // A fresh AudioAttributes.Builder yields default attributes, which setSound needs
        // alongside the system default notification sound.
        AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
        AudioAttributes audioAttributes = attrBuilder.build();
        headsupChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes);
        headsupChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager().createNotificationChannel(headsupChannel);
    }

    public Notification.Builder buildDefaultNotification(String title, String body) {
        // The builder is made on the application context rather than on this wrapper, and its
        // channel id must be one the constructor created, or the notification is not shown.
        return new Notification.Builder(getApplicationContext(), "default")
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(getSmallIcon())
                .setAutoCancel(true);
    }
    
    public Notification.Builder buildOngoingNotification(String title, String body) {
        return new Notification.Builder(getApplicationContext(), "second")
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(getSmallIcon())
                .setOngoing(true)
                .setAutoCancel(true);
    }
    
    /**
     * Meant for urgent messages: the "headup" channel has high importance, vibration and sound, so
     * its notifications can pop up as heads-up alerts.
     */
    public Notification.Builder buildHeadsUpNotification(String title, String body) {
        return new Notification.Builder(getApplicationContext(), "headup")
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(getSmallIcon())
                .setColor(Color.BLUE)
                .setOngoing(true)
                .setAutoCancel(true);
    }

    /**
     * Send a notification.
     */
    public void notify(int id, Notification.Builder notificationBuilder) {
        getNotificationManager().notify(id, notificationBuilder.build());
    }

    private NotificationManager notificationManager;

    /**
     * Get the notification manager.
     *
     * @return The system service NotificationManager
     */
    public NotificationManager getNotificationManager() {
        // The system service is looked up on first use and cached in this instance; the
        // constructor's channel registration triggers that first lookup.
        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Get a small icon
     *
     * @return small icon resource id
     */
    private int getSmallIcon() {
        return R.drawable.icon;
    }
}
