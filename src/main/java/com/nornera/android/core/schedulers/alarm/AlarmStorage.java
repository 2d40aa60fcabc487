package com.nornera.android.core.schedulers.alarm;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.internal.Alarm;
import com.nornera.android.core.internal.AlarmsRecord;
import com.nornera.android.core.internal.JsonException;
import com.nornera.android.core.internal.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores scheduled alarms and next alarm time.
 * Checks for system events that invalidate data (e.g. reboots).
 */
public class AlarmStorage
{

    static final String NEXT_ALARM_TS_KEY = "db_next_alarm_ts";
    static final String ALARM_MAP_KEY = "db_alarm_map";

    // elapsed real time
    static final String LAST_ELAPSED_TIME_KEY = "db_last_elapsed_time";

    private final static String TAG = Logger.getTag( AlarmStorage.class );
    
    AlarmStorage( Context context )
    {
        // All methods read AppContext.get(); no context is stored in this object.
        AppContext.set( context );
    }

    // gets the next alarm time from shared prefs
    long getNextAlarmTime()
    {
        // if elapsed real time check fails, clear all
        handleElapsedTimeReset( AppContext.get() );
        // The default 0 matches the "nothing set" value written by AlarmScheduler.cancelAll.
        return getPreferences( AppContext.get() ).getLongOrDefault( NEXT_ALARM_TS_KEY, 0 );
    }

    // stores the next alarm time in shared prefs
    void setNextAlarmTime( long nextAlarmTime )
    {
        // if elapsed real time check fails, clear all
        handleElapsedTimeReset( AppContext.get() );

        getPreferences( AppContext.get() )
                .putLong( NEXT_ALARM_TS_KEY, nextAlarmTime )
                .save();
    }

    // gets the alarm stored under the given code
    Alarm getAlarm( int code )
    {
        Map<String, Alarm> alarmMap = loadAlarmMap();
        // Alarms are keyed by the decimal string of their code, e.g. 7 is "7".
        return alarmMap.get( Integer.toString( code ) );
    }

    // returns all scheduled alarms mapped by their code
    private Map<String, Alarm> loadAlarmMap()
    {
        // if elapsed real time check fails, clear all
        handleElapsedTimeReset( AppContext.get() );
        // Every call re-reads and re-parses the stored JSON; nothing is cached between calls.
        SharedPreferencesManager.PreferenceStore preferenceStore = getPreferences( AppContext.get() );
        try
        {
            String storedAlarmsJson = preferenceStore.getString( ALARM_MAP_KEY );
            if( storedAlarmsJson != null )
            {
                AlarmsRecord record = new AlarmsRecord( new JSONObject( storedAlarmsJson ) );
                return record.toAlarms();
            }
        }
        catch( JSONException | JsonException ex )
        {
            // clear records with invalid format
            preferenceStore.remove( ALARM_MAP_KEY );
        }
        // A missing or unreadable record yields an empty map, never null.
        return new HashMap<>();
    }

    /**
     * Gets all scheduled alarms.
     *
     * @return a collection of {@link Alarm}
     */
    List<Alarm> getAllAlarms()
    {
        return new ArrayList<>( loadAlarmMap().values() );
    }

    /**
     * Gets alarms due by the given time.
     *
     * @param triggerTime the scheduled time
     * @return a list of scheduled alarms due by the given time
     */
    List<Alarm> getAlarmsDueBy( long triggerTime )
    {
        Map<String, Alarm> alarmMap = loadAlarmMap();
        List<Alarm> dueAlarms = new ArrayList<>();
        for( Alarm alarm : alarmMap.values() )
        {
            // Inclusive, so an alarm exactly at the limit counts as due.
            if( alarm.getTriggerTime() <= triggerTime )
            {
                dueAlarms.add( alarm );
            }
        }

        return dueAlarms;
    }

    /**
     * Adds an alarm.
     *
     * @param alarm an alarm
     */
    void saveAlarm( Alarm alarm )
    {
        Map<String, Alarm> alarmMap = loadAlarmMap();
        // An existing alarm with the same code is overwritten.
        alarmMap.put( Integer.toString( alarm.getCode() ), alarm );
        saveAlarmMap( alarmMap );
    }

    /**
     * Removes an alarm by code.
     *
     * @param alarmCode the code to remove
     */
    boolean removeAlarm( int alarmCode )
    {
        Map<String, Alarm> alarmMap = loadAlarmMap();
        if( alarmMap.containsKey( Integer.toString( alarmCode ) ) )
        {
            alarmMap.remove( Integer.toString( alarmCode ) );
            saveAlarmMap( alarmMap );
            return true;
        }

        return false;
    }

    // Saves the map with all Alarm's
    private void saveAlarmMap( Map<String, Alarm> alarmMap )
    {
        SharedPreferencesManager.PreferenceStore preferenceStore = getPreferences( AppContext.get() );
        try
        {
            AlarmsRecord record = new AlarmsRecord( alarmMap );
            JSONObject jsonRecord = record.parseToJSON();
            preferenceStore.putString( ALARM_MAP_KEY, jsonRecord.toString() )
                    .save();
        }
        catch( JsonException ex )
        {
            // If serialization fails, all stored alarms are dropped rather than left partially
            // updated.
            preferenceStore.remove( ALARM_MAP_KEY );
        }
    }

    // Elapsed time check methods

    private long getLastElapsedTime( Context context )
    {
        return getPreferences( context ).getLongOrDefault( LAST_ELAPSED_TIME_KEY, 0 );
    }

    private void setLastElapsedTime( Context context,
                                     long lastElapsedTime )
    {
        getPreferences( context ).putLong( LAST_ELAPSED_TIME_KEY, lastElapsedTime ).save();
    }

    // Checks whether the elapsed real time has been reset. That's a reliable sign of a
    // device reboot. In this case, all persisted alarm data are assumed to be invalid.
    private boolean isElapsedTimeReset( Context context )
    {
        long previousElapsedTime = getLastElapsedTime( context );
        // elapsedRealtime restarts near zero at boot. A stamp of 5,000,000 followed by a reading
        // of 40,000 therefore counts as a reset.
        return SystemClock.elapsedRealtime() < previousElapsedTime;
    }

    // Detects a reboot (or elapsed time reset) and clears alarm data, if existent.
    // Sets the elapsed time.
    private void handleElapsedTimeReset( Context context )
    {
        if( isElapsedTimeReset( context ) )
        {
            // clearAll wipes the whole store, including the elapsed stamp, which is rewritten just
            // below.
            clearAll( context );
        }
        // Restamped on every access, so each check compares against the most recent read.
        setLastElapsedTime( context, SystemClock.elapsedRealtime() );
    }

    /**
     * Clears all alarms and next alarm time.
     *
     * @param context the context to be used
     */
    public void clearAll( Context context )
    {
        // Removes every key in this store: alarms, next alarm time and elapsed stamp.
        getPreferences( context ).clear();
    }

    private static SharedPreferencesManager.PreferenceStore getPreferences( Context context )
    {
        try
        {
            return SharedPreferencesManager.getInstance( context ).getStore( "com.nornera.android.core.schedulers.alarm.AlarmHelper" );
        }
        catch(IllegalArgumentException e)
        {
            // Retried once with the same name. A second IllegalArgumentException propagates to the
            // caller.
            return SharedPreferencesManager.getInstance( context ).getStore( "com.nornera.android.core.schedulers.alarm.AlarmHelper" );
        }
    }

}
