package com.nornera.android.core.schedulers.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.internal.Alarm;
import com.nornera.android.core.internal.AlarmInfo;
import com.nornera.android.core.internal.RuntimeMarker;
import com.nornera.android.core.internal.WakeUpManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Helps to manage alarms.
 * Keeps track of scheduled alarms and reacts to system events about alarm triggering.
 * Only one alarm is actually scheduled into {@link AlarmManager} at a time: the next one
 * to be triggered. Other alarms and their schedule data are stored but not delivered to the
 * {@link AlarmManager}.
 */
public class AlarmScheduler
{

    private final static String TAG = Logger.getTag( AlarmScheduler.class );

    /**
     * Constant to pass as the alarm id when no alarm ID is available.
     */
    public final static int ALARM_ID_NONE = 0;

    // action of the broadcast sent when the scheduled alarm is triggered
    static final String ACTION_ALARM_TRIGGERED = "com.nornera.android.core.AlarmTriggeredEvent";

    /**
     * A fixed request code, action and component make every getPendingIntent call return the same
     * PendingIntent. Each set() therefore replaces the previous alarm, and cancel() reaches it.
     */
    private static final int REQUEST_CODE = 99;

    // alarms due within this time from now are dispatched together
    static final long LOOKAHEAD_MILLIS = TimeUnit.MINUTES.toMillis( 5 );

    @RuntimeMarker
    private static AtomicReference<AlarmScheduler> sInstance = new AtomicReference<>();

    WakeUpManager scheduler;
    AlarmStorage storage;

    /**
     * Get a single instance of {@link AlarmScheduler} per process. Thread-safe.
     *
     * @param context the application context
     * @return the {@link AlarmScheduler} unique instance
     */
    public static AlarmScheduler getInstance( Context context )
    {
        // compareAndSet publishes exactly one instance. A racing thread's extra instance is
        // discarded, but its constructor has already run.
        AlarmScheduler scheduler = sInstance.get();
        if( scheduler == null )
        {
            sInstance.compareAndSet( null, new AlarmScheduler( context ) );
            scheduler = sInstance.get();
        }
        return scheduler;

    }

    private AlarmScheduler( Context context )
    {
        AppContext.set( context );
        this.storage = new AlarmStorage( context );
        this.scheduler = new WakeUpManager( context );
    }

    /**
     * Starts the wake up manager.
     */
    public void refresh()
    {
        scheduler.start();
    }

    /**
     * Determine if an alarm is currently scheduled for the given code.
     *
     * @param code the code to check
     * @return true if a current alarm exists for the given code; false otherwise
     */
    public synchronized boolean isScheduled( int code )
    {
        return storage.getAlarm( code ) != null;
    }

    /**
     * Set an alarm to be dispatched at the given time.
     *
     * @param alarm the alarm to set
     * @return true if the alarm was successfully scheduled; false otherwise. If the schedule time was in the past,
     * no alarm is scheduled
     */
    public synchronized boolean schedule( AlarmInfo alarm )
    {
        // calculate when the event should be triggered
        long triggerTime = alarm.getLatency() + SystemClock.elapsedRealtime();

        // let the wake up manager adjust the trigger time
        triggerTime = scheduler.nextWakeUpTime( triggerTime );

        // nextWakeUpTime may move the elapsed-realtime target. If it lands in the past, nothing is
        // stored and false is returned.
        if( triggerTime < SystemClock.elapsedRealtime() )
        {
            return false;
        }
        else
        {
            // Storage is keyed by code, so rescheduling an existing code replaces its alarm.
            storage.saveAlarm( new Alarm( alarm, triggerTime ) );
            onAlarmScheduled( alarm, triggerTime );
            scheduleNext();
            return true;
        }
    }

    /**
     * Cancel an alarm by code.
     *
     * @param code the code to remove
     */
    public synchronized void cancel( int code )
    {
        Alarm alarm = storage.getAlarm( code );
        // The system alarm is re-evaluated only when an alarm was actually removed.
        if( ( alarm != null ) && storage.removeAlarm( code ) )
        {
            scheduleNext();
        }
    }

    // Schedules the alarm that is next to be triggered. Cancels existing (and obsolete) alarms.
    // No future alarms should directly be added into the AlarmManager
    // (unless it's considered to be the next alarm).
    private void scheduleNext()
    {
        List<Alarm> alarms = storage.getAllAlarms();
        if( !alarms.isEmpty() )
        {
            // The earliest alarm by Alarm's natural ordering is the only one handed to
            // AlarmManager.
            Alarm nextAlarm = Collections.min( alarms );
            long nextAlarmTriggerTime = nextAlarm.getTriggerTime();
            // only handle the case when another alarm is determined to be next
            if( storage.getNextAlarmTime() != nextAlarmTriggerTime )
            {
                // Expired entries are removed one at a time, with a recursive retry until a future
                // alarm or an empty store remains.
                if( nextAlarmTriggerTime >= SystemClock.elapsedRealtime() )
                {
                    AlarmManager alarmManager = getAlarmManager();
                    // If no AlarmManager is available, the stored next time stays unchanged, so a
                    // later call tries again.
                    if( alarmManager != null )
                    {
                        alarmManager.set( AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                nextAlarmTriggerTime,
                                getDefaultPendingIntent() );
                        // Recorded only after set(), so the comparison above skips a redundant
                        // set() for the same time.
                        storage.setNextAlarmTime( nextAlarmTriggerTime );
                        onNextAlarmChanged( nextAlarmTriggerTime );
                    }
                }
                else
                {
                    // remove alarms that already expired
                    storage.removeAlarm( nextAlarm.getCode() );
                    scheduleNext();
                }
            }
        }
        else
        {
            // An empty store means nothing may fire, so the system alarm is cancelled.
            cancelAll();
        }
    }

    // Ensures no future alarms are triggered
    private void cancelAll()
    {
        AlarmManager alarmManager = getAlarmManager();
        PendingIntent pendingIntent = getDefaultPendingIntent();
        alarmManager.cancel( pendingIntent );
        pendingIntent.cancel(); // will assure this PendingIntent is not re-used
        // 0 marks "nothing set", so the next scheduled alarm always differs and gets registered.
        storage.setNextAlarmTime( 0 );
    }

    // Captures due alarms and dispatches them by sending the respective broadcast intent.
    synchronized void dispatchDueAlarms()
    {
        long now = SystemClock.elapsedRealtime();
        // Alarms due within the lookahead fire in this pass, up to five minutes early. For
        // example, at elapsed 1,000,000 ms everything due by 1,300,000 is dispatched.
        List<Alarm> dueAlarms = storage.getAlarmsDueBy( now + LOOKAHEAD_MILLIS );
        if( !( dueAlarms.isEmpty() ) )
        {
            // ensure alarms are processed in the order expected
            Collections.sort( dueAlarms );
            for( Alarm dueAlarm : dueAlarms )
            {
                // The broadcast goes out before removal, and the alarm is removed even if nothing
                // receives it.
                sendAlarmBroadcast( dueAlarm );

                // delete
                storage.removeAlarm( dueAlarm.getCode() );

                // check if moving to next scheduled time is necessary
                AlarmInfo info = dueAlarm.getInfo();
                if( info.isPeriodic() )
                {
                    // For an early alarm, delta keeps the period anchored to its intended time:
                    // trigger 1,120,000, now 1,000,000 and interval 600,000 give about now +
                    // 720,000. A late alarm restarts from now, and missed periods are not
                    // replayed.
                    long delta = ( dueAlarm.getTriggerTime() > now ) ? dueAlarm
                            .getTriggerTime() - now : 0;
                    long nextTriggerTime = SystemClock.elapsedRealtime() + delta + info.getInterval();

                    // False only when delta plus interval is not positive, e.g. a zero or negative
                    // interval on a late alarm. That periodic alarm is then dropped.
                    if( nextTriggerTime > SystemClock.elapsedRealtime() )
                    {
                        storage.saveAlarm( new Alarm( info, nextTriggerTime ) );
                    }
                }
            }
        }
        // Always runs, even when nothing was due, so AlarmManager is pointed at whatever is now
        // earliest.
        scheduleNext();
    }

    // Sends a broadcast intent for the given alarm
    private void sendAlarmBroadcast( Alarm alarm )
    {
        AlarmInfo info = alarm.getInfo();
        // The explicit component and package keep the broadcast inside this app.
        Intent intent = new Intent( AppContext.get(), info.getReceiverClass() );
        intent.setAction( info.getAction() );
        intent.setPackage( AppContext.get().getPackageName() );
        if( info.getExtras() != null )
        {
            intent.putExtras( info.getExtras().toBundle() );
        }
        AppContext.get().sendBroadcast( intent );
    }

    // gets the pending intent to be triggered on an alarm
    private PendingIntent getDefaultPendingIntent()
    {
        // FLAG_UPDATE_CURRENT reuses the single shared PendingIntent instead of creating another.
        return getPendingIntent( PendingIntent.FLAG_UPDATE_CURRENT );
    }

    // gets the pending intent to be triggered on an alarm
    private PendingIntent getPendingIntent( int flag )
    {
        Intent intent = new Intent( AppContext.get(), AlarmHelperReceiver.class );
        intent.setAction( AlarmScheduler.ACTION_ALARM_TRIGGERED );
        intent.setPackage( AppContext.get().getPackageName() );
        return PendingIntent.getBroadcast( AppContext.get(), REQUEST_CODE, intent, flag );
    }

    // gets the alarm manager
    private AlarmManager getAlarmManager()
    {
        return ( AlarmManager ) AppContext.get().getSystemService( Context.ALARM_SERVICE );
    }

    /**
     * Clears all alarms and next alarm time.
     *
     * @param context the application's context
     */
    public static void clearAlarms( Context context )
    {
        // Only persisted data is cleared. An alarm already set in AlarmManager is left as is.
        getInstance( context ).storage.clearAll( context );
    }

    private void onNextAlarmChanged( long nextAlarmTime )
    {
    }

    private void onAlarmScheduled( AlarmInfo alarm, long triggerTime )
    {
    }
}
