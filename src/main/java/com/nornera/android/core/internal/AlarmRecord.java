/*
 * Wraps one Alarm as JSON: its info goes through a nested AlarmInfoRecord under alarm_info and its
 * time under trigger_time. toAlarm rebuilds the Alarm by converting the nested record back.
 */
package com.nornera.android.core.internal;

import org.json.JSONObject;

/**
 * Maps an {@link Alarm} into a JSON object
 */
public class AlarmRecord extends JsonModel
{
    @JsonField(name = "alarm_info")
    private AlarmInfoRecord alarmInfo;

    @JsonField(name = "trigger_time")
    private long triggerTime;

    public AlarmRecord()
    {

    }

    public AlarmRecord(JSONObject json) throws JsonException
    {
        this();
        parseFromJSON(json);
    }

    public AlarmRecord(Alarm alarm)
    {
        alarmInfo = new AlarmInfoRecord(alarm.getInfo());
        triggerTime = alarm.getTriggerTime();
    }

    public Alarm toAlarm()
    {
        return new Alarm(
                alarmInfo.toAlarmInfo(),
                triggerTime
        );
    }
}
