/*
 * Posts and removes one status bar notification, and tapping it opens SettingsActivity. notify
 * stores the NotificationManager in a static field that cancel reuses, so cancel does nothing
 * until notify has run at least once.
 */
package zenlano.androidapps.calltimer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class CallTimerNotify
{
    private static final int NOTIFICATION_ID = 1;
    private static NotificationManager ntfyManager;

    public static void notify(Context context, CharSequence contentText)
    {
        ntfyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();
        CharSequence contentTitle = context.getText(R.string.notification_title);
        Intent notificationIntent = new Intent(context, SettingsActivity.class);
        // Request code 0 with no flags, so each notification is built on a PendingIntent for the
        // same SettingsActivity intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon) //
                .setTicker(contentText).setWhen(when) //
                .setContentTitle(contentTitle).setContentText(contentText) //
                .setContentIntent(contentIntent).build();

        // The id is fixed at 1, so each call replaces the earlier notification instead of adding
        // another.
        ntfyManager.notify(NOTIFICATION_ID, notification);
    }

    public static void cancel()
    {
        if (ntfyManager != null)
        {
            ntfyManager.cancel(NOTIFICATION_ID);
        }
    }
}
