/*
 * Stores a keyed collection of alarms as JSON by turning each Alarm into an AlarmRecord under the
 * same key, and converts back the same way.
 */
package com.nornera.android.core.internal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Maps a Map of {@link Alarm} into a JSON object
 */
public class AlarmsRecord extends JsonModel
{
    @JsonField(name = "alarms")
    HashMap<String, AlarmRecord> alarms;

    public AlarmsRecord()
    {

    }

    public AlarmsRecord(JSONObject json) throws JsonException
    {
        this();
        parseFromJSON(json);
    }

    public AlarmsRecord(Map<String, Alarm> alarmsMap)
    {
        alarms = new HashMap<>();
        for (Map.Entry<String, Alarm> entry : alarmsMap.entrySet())
        {
            alarms.put(entry.getKey(), new AlarmRecord(entry.getValue()));
        }
    }

    public Map<String, Alarm> toAlarms()
    {
        Map<String, Alarm> alarmMap = new HashMap<>();
        // The no-argument constructor leaves the map null; that case yields an empty map rather
        // than null.
        if (alarms != null)
        {
            for (Map.Entry<String, AlarmRecord> entry : alarms.entrySet())
            {
                alarmMap.put(entry.getKey(), entry.getValue().toAlarm());
            }
        }
        return alarmMap;
    }
}
