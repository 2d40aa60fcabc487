/*
 * Wakeful service that schedules the same daily TotalUpdateReceiver alarm as BootJobIntent, but
 * with its first trigger at midnight today rather than tomorrow. It logs only when debug flags are
 * enabled and records a boot flag in preferences afterwards.
 */
package zenlano.androidapps.calltimer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import zenlano.androidapps.calltimer.utils.WakefulService;

import java.util.Calendar;

public class BootService extends WakefulService {

    public BootService() {
        super("Boot service");
    }

    @Override
    protected void processIntent(Intent intent) {
        scheduleDailyAlarm();
    }

    private void scheduleDailyAlarm() {
        SharedPreferences sp = getSharedPreferences("fastsavedprefs", MODE_PRIVATE);

        Intent intentAlarm = new Intent(getApplicationContext(), TotalUpdateReceiver.class);
        intentAlarm.putExtra(TotalUpdateReceiver.totalUpdateAction, TotalUpdateReceiver.totalUpdateAction);

        PendingIntent pt = null;
        // This builds the same PendingIntent as BootJobIntent, because extras do not count towards
        // PendingIntent identity. Whichever path schedules last replaces the other's alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pt = PendingIntent.getBroadcast(getApplicationContext(), 0, intentAlarm, PendingIntent.FLAG_MUTABLE + PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pt = PendingIntent.getBroadcast(getApplicationContext(), 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        long now = System.currentTimeMillis();

        Calendar ctc = Calendar.getInstance();

        //repeat total count and today total on first hour of day today
        ctc.add(Calendar.HOUR, 0 - ctc.get(Calendar.HOUR_OF_DAY));
        // Example at 14:37: subtracting 14 hours and then 37 minutes gives 00:00 today, a time
        // already past, so the repeating alarm fires at once and then daily.
        ctc.add(Calendar.MINUTE, 0 - ctc.get(Calendar.MINUTE));

        if(DebugFlags.enabled) {
            // Both values are raw epoch milliseconds.
            Log.d("CallTimer", "Register alarm at: " + now);
            Log.d("CallTimer", "Time of alarm  at: " + ctc.getTimeInMillis());
        }

        try {
            mgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, ctc.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pt);
        }catch(Exception e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor mEditor = sp.edit();
        mEditor.putBoolean("bootrunned", true);
        mEditor.commit();

    }
}
