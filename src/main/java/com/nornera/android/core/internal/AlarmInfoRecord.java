/*
 * Converts an AlarmInfo to and from a flat record of JSON-mapped fields, each tagged with the key
 * it is stored under. The receiver class travels as its name and the extras as the map returned by
 * the bundle's getMap. toAlarmInfo rebuilds the class with Class.forName and wraps the map in a
 * new PersistentBundle. Building from a JSONObject hands the field filling to parseFromJSON.
 */
package com.nornera.android.core.internal;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.PersistentBundle;

/**
 * Maps an {@link AlarmInfo} into a JSON object
 */
public class AlarmInfoRecord extends JsonModel
{
    private static final String LOG_TAG = Logger.getTag(AlarmInfoRecord.class);

    @JsonField(name = "code")
    private int code;

    @JsonField(name = "action")
    private String action;

    @JsonField(name = "receiver_class")
    private String receiverClass;

    @JsonField(name = "description")
    private String description;

    @JsonField(name = "latency")
    private long latency;

    @JsonField(name = "interval")
    private long interval;

    @JsonField(name = "extras")
    private HashMap<String, String> extras;

    public AlarmInfoRecord()
    {

    }

    /**
     * A JsonException from parsing propagates out of the constructor, so the caller gets no
     * record.
     */
    public AlarmInfoRecord(JSONObject json) throws JsonException
    {
        this();
        parseFromJSON(json);
    }

    public AlarmInfoRecord(AlarmInfo info)
    {
        code = info.getCode();
        action = info.getAction();
        // The binary name is what gets stored, as Class.forName expects it; nested classes then
        // load back as well.
        receiverClass = (info.getReceiverClass() != null) ? info.getReceiverClass().getName() : null;
        description = info.getDescription();
        latency = info.getLatency();
        interval = info.getInterval();
        extras = (info.getExtras() != null) ? info.getExtras().getMap() : null;
    }

    public AlarmInfo toAlarmInfo()
    {
        // A null map stays null rather than becoming an empty bundle, so the round trip keeps the
        // absence of extras.
        PersistentBundle extrasBundle = (extras != null) ? new PersistentBundle(extras) : null;
        Class clazz = null;

        try
        {
            if (receiverClass != null)
            {
                clazz = Class.forName(receiverClass);
            }
        }
        catch (ClassNotFoundException exception)
        {
            // A missing class is logged and not rethrown. The AlarmInfo is still built, with a
            // null receiver class and every other field intact.
            Log.e(LOG_TAG, "Could not find class " + receiverClass, exception);
        }

        return new AlarmInfo.AlarmInfoBuilder()
                .setCode(code)
                .setInterval(interval)
                .setLatency(latency)
                .setAction(action)
                .setDescription(description)
                .setReceiverClass(clazz)
                .setExtras(extrasBundle)
                .build();
    }
}
