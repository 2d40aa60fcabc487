/*
 * Handles the broadcast that AlarmScheduler's pending intent sends when its single system alarm
 * fires, and hands the work to a Task whose runnable calls dispatchDueAlarms. That method
 * broadcasts every stored alarm due within the lookahead window, re-stores periodic ones and arms
 * the next system alarm.
 */
package com.nornera.android.core.schedulers.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.internal.Task;

/**
 * Receives an event about a due alarm.
 */
public class AlarmHelperReceiver
        extends BroadcastReceiver
{

    private final static String TAG = Logger.getTag( AlarmHelperReceiver.class );

    @Override
    public void onReceive( final Context context,
                           Intent intent )
    {
        // The scheduler singleton is created once per process, so the application context is what
        // it keeps.
        final Context appContext = context.getApplicationContext();
        final String action = intent.getAction();
        // Intents without an action are ignored, and any other action falls through the switch
        // untouched.
        if( action != null )
        {
            // Any Throwable from building or running the task is swallowed, so onReceive never
            // throws.
            try
            {
                switch( action )
                {
                    case AlarmScheduler.ACTION_ALARM_TRIGGERED:
                    {
                        Task.newBuilder()
                                .setRunnable( new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // dispatchDueAlarms is synchronized on the scheduler, so
                                        // it cannot interleave with schedule or cancel.
                                        AlarmScheduler.getInstance( appContext ).dispatchDueAlarms();
                                    }
                                } )
                                .execute();
                    }
                    break;
                }
            }
            catch( Throwable t )
            {
            }
        }
    }
}
