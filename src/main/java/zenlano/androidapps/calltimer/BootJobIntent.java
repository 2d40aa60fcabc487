/*
 * Background job that schedules a daily inexact wake-up alarm for TotalUpdateReceiver at the next
 * midnight and then records in preferences that this has run. enqueue is the entry point, and each
 * queued work item runs scheduleDailyAlarm once.
 */
package zenlano.androidapps.calltimer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class BootJobIntent extends JobIntentService {

    static void enqueue(Context context, Intent work) {
        // JobIntentService requires the same job ID for every enqueue of a given service class.
        enqueueWork(context, BootJobIntent.class, 1001, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        scheduleDailyAlarm();
    }

    private void scheduleDailyAlarm() {
        SharedPreferences sp = getSharedPreferences("fastsavedprefs", MODE_PRIVATE);

        Intent intentAlarm = new Intent(getApplicationContext(), TotalUpdateReceiver.class);
        intentAlarm.putExtra(TotalUpdateReceiver.totalUpdateAction, TotalUpdateReceiver.totalUpdateAction);

        PendingIntent pt = null;
        // From Android 12, a PendingIntent must declare its mutability. The flags are distinct
        // bits, so adding them equals OR-ing them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 0 with the same component resolves to the same PendingIntent each time,
            // so rescheduling replaces the earlier alarm instead of adding another.
            pt = PendingIntent.getBroadcast(getApplicationContext(), 0, intentAlarm, PendingIntent.FLAG_MUTABLE + PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pt = PendingIntent.getBroadcast(getApplicationContext(), 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        long now = System.currentTimeMillis();

        Calendar ctc = Calendar.getInstance();

        //repeat total count and today total on first hour of next day
        ctc.add(Calendar.HOUR, 0 - ctc.get(Calendar.HOUR_OF_DAY) + 24);
        // Example at 14:37: adding -14+24 hours gives 00:37 the next day, and subtracting 37
        // minutes gives 00:00. Seconds and milliseconds are left as they were.
        ctc.add(Calendar.MINUTE, 0 - ctc.get(Calendar.MINUTE));

        Date showDate = new Date();
        showDate.setTime(now);
        Log.d("CallTimer", "===Register alarm on update at: " + showDate.toString());

        showDate.setTime(ctc.getTimeInMillis());
        Log.d("CallTimer", "===Time of alarm  at: " + showDate.toString());

        // The alarm is inexact, so the system may shift delivery, and it repeats every 24 hours.
        mgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, ctc.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pt);

        SharedPreferences.Editor mEditor = sp.edit();
        // commit writes synchronously before the job returns.
        mEditor.putBoolean("bootrunned", true);
        mEditor.commit();
    }
}
