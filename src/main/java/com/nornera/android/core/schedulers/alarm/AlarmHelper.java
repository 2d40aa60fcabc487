/*
 * Arms, cancels and checks AlarmManager alarms that broadcast an intent to a receiver class, keyed
 * by an int alarm code. A lazily created singleton keeps a concurrent map from code to AlarmInfo,
 * and the static wrappers route to it. The map entry supplies the action, receiver and extras used
 * to rebuild the PendingIntent, with the alarm code as its request code. Enabling must therefore
 * store the entry before any PendingIntent is built, and an alarm counts as active only while both
 * the entry and a matching PendingIntent exist.
 */
package com.nornera.android.core.schedulers.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlarmHelper
{

    public static final int ALARM_CODE_GEOFENCE_TRANSITION = 0;
    private static final String TAG = Logger.makeTag(AlarmHelper.class);

    private static AlarmHelper instance;

    private Map<Integer, AlarmInfo> alarms;

    /**
     * Only the first call creates the helper and passes its context to AppContext.set; later calls
     * ignore the context argument.
     */
    public synchronized static AlarmHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AlarmHelper(context);
        }
        return instance;
    }


    private AlarmHelper(Context context)
    {
        AppContext.set(context);
        this.alarms = new ConcurrentHashMap<Integer, AlarmInfo>();
    }

    public static void reset()
    {
        instance = null;
    }

    public static boolean enableAlarm(Context context, int alarmCode, AlarmInfo info)
    {
        return getInstance(context).enableAlarm(alarmCode, info);
    }

    private static PendingIntent getPendingIntent(Context context, int alarmCode)
    {
        return getInstance(context).getUpdatePendingIntent(alarmCode);
    }

    public static void disableAlarm(Context context, int alarmCode)
    {
        getInstance(context).disableAlarm(alarmCode);
    }

    public static boolean isAlarmActivated(Context context, int alarmCode)
    {
        return getInstance(context).isAlarmActivated(alarmCode);
    }

    private PendingIntent getUpdatePendingIntent(int alarmCode)
    {
        return buildPendingIntent(alarmCode, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns null when the code has no map entry, whatever the system holds. With
     * FLAG_UPDATE_CURRENT an existing matching PendingIntent is reused and given the new extras;
     * with FLAG_NO_CREATE the call only looks one up and yields null if none exists.
     */
    private PendingIntent buildPendingIntent(int alarmCode, int extraFlags)
    {
        PendingIntent pendingIntent = null;
        AlarmInfo info = alarms.get(alarmCode);
        if (info != null)
        {
            Intent baseIntent = new Intent(AppContext.get(), info.getReceiver());
            baseIntent.setAction(info.getAction());
            baseIntent.setPackage(AppContext.get().getPackageName());
            if (info.getExtras() != null)
            {
                baseIntent.putExtras(info.getExtras());
            }
            pendingIntent = PendingIntent.getBroadcast(
                    AppContext.get(),
                    alarmCode,
                    baseIntent,
                    extraFlags
            );
        }
        return pendingIntent;
    }

    public boolean enableAlarm(int alarmCode, AlarmInfo info)
    {
        alarms.put(alarmCode, info);
        boolean enabled;
        // Trigger time on the elapsed-realtime clock, in milliseconds since boot including sleep.
        // It falls below now only if latency is negative or the sum overflows; for example, a
        // latency of -5000 puts it 5 seconds in the past, and the branch then calls disableAlarm
        // and returns false.
        long latency = info.getLatency() + SystemClock.elapsedRealtime();
        if (latency < SystemClock.elapsedRealtime())
        {
            disableAlarm(alarmCode);
            enabled = false;
        } else
        {
            AlarmManager alarmManager = (AlarmManager) AppContext.get().getSystemService(Context.ALARM_SERVICE);
            // A positive interval gives a repeating alarm that first fires at the trigger time and
            // then every interval; otherwise a single alarm is set.
            if (info.isPeriodic())
            {
                alarmManager.setRepeating(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        latency,
                        info.getInterval(),
                        getUpdatePendingIntent(alarmCode)
                );

            } else
            {
                alarmManager.set(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        latency,
                        getUpdatePendingIntent(alarmCode)
                );
            }

            onAlarmEnabled(latency, info);
            enabled = true;
        }
        return enabled;
    }

    private void onAlarmEnabled(long latency, AlarmInfo info)
    {

    }

    /**
     * Does nothing unless the alarm is active. Otherwise it cancels the alarm with AlarmManager,
     * cancels the PendingIntent itself so FLAG_NO_CREATE lookups stop finding it, and drops the
     * map entry.
     */
    public void disableAlarm(int alarmCode)
    {
        if (isAlarmActivated(alarmCode))
        {
            PendingIntent pendingIntent = getPendingIntent(AppContext.get(), alarmCode);
            AlarmManager alarmManager = (AlarmManager) AppContext.get().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
            alarms.remove(alarmCode);
        }
    }

    /**
     * Needs both the map entry and an existing system PendingIntent, and creates nothing.
     */
    public boolean isAlarmActivated(int alarmCode)
    {
        return buildPendingIntent(alarmCode, PendingIntent.FLAG_NO_CREATE) != null;
    }

}
