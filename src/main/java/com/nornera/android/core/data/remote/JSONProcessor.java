/*
 * Turns a storage dump into one JSON document of the form {"records": [...]} and returns it tagged
 * as JSON. Each value map of each stored entry becomes one record object. Every record gets the
 * extra-info pairs merged in first. Nested List, Map and Set values are converted recursively by
 * toJsonValue and the two array helpers. Extra info builds up across addExtraInfo calls and
 * applies to every later process call.
 */
package com.nornera.android.core.data.remote;

import android.util.SparseArray;

import com.nornera.android.core.data.local.StorageEntry;
import com.nornera.android.core.log.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONProcessor implements Processor
{

    private final static String TAG = Logger.makeTag(JSONProcessor.class);
    /**
     * Extra pairs merged into every record; filled only through addExtraInfo.
     */
    private Map<String, Serializable> extraInfo;

    public JSONProcessor()
    {
        this.extraInfo = new HashMap<>();
    }

    @Override
    public SerializedData process(SparseArray<StorageEntry> data)
    {
        // Convert the stored records to a json array
        JSONArray recordsJsonArray = new JSONArray();

        SparseArray<StorageEntry> storedData = data.clone();

        List<Map<String, Serializable>> currentList;
        // Entries are read by index, so records follow the SparseArray's ascending key order.
        for (int i = 0; i < storedData.size(); i++)
        {
            StorageEntry entry = storedData.get(storedData.keyAt(i));

            currentList = entry.getValuesList();

            Map<String, Serializable> currentMap;

            for (Map<String, Serializable> map : currentList)
            {
                currentMap = map;
                // Extra info overwrites same-named record keys, e.g. record {"a":1} with extra
                // {"a":2,"b":3} becomes {"a":2,"b":3}. The map written to is the one held in the
                // entry.
                currentMap.putAll(extraInfo);
                recordsJsonArray.put(toJsonObject(currentMap));
            }
        }

        JSONObject rootObject = new JSONObject();
        try
        {
            rootObject.put("records", recordsJsonArray);
        }
        catch (JSONException e)
        {
            // Ignored
        }

        // Because the type is JSON, DataRequestor sends this body with a JSON Content-Type header.
        return new SerializedData(rootObject.toString().getBytes(), SerializedData.SERIALIZATION_TYPE_JSON);

    }

    @Override
    public void addExtraInfo(Map<String, Serializable> extraInfoMap)
    {
        // A later call replaces the value of any key already present and adds the rest.
        this.extraInfo.putAll(extraInfoMap);
    }

    @SuppressWarnings("unchecked")
    private Object toJsonValue(Serializable v)
    {
        // Only List, Map and Set are rewritten; any other value, such as a String or Number, is
        // handed to org.json as it is.
        if (v instanceof List)
        {
            return listToJsonArray((List<Serializable>) v);
        }
        else if (v instanceof Map)
        {
            return toJsonObject((Map<String, Serializable>) v);
        }
        else if (v instanceof Set)
        {
            return setToJsonArray((Set<Serializable>) v);
        }
        else
        {
            return v;
        }
    }

    /**
     * Transforms a Set into a JSONArray
     * <p/>
     * This is done in a similar manner to #listToJsonArray(List)
     */
    @SuppressWarnings("unchecked")
    private <T extends Serializable> JSONArray setToJsonArray(Set<T> set)
    {
        JSONArray json = new JSONArray();
        for (T value : set)
        {
            json.put(toJsonValue(value));
        }
        return json;
    }

    @SuppressWarnings("unchecked")
    JSONObject toJsonObject(Map<String, Serializable> data)
    {

        JSONObject values = new JSONObject();

        for (Map.Entry<String, Serializable> keyValue : data.entrySet())
        {
            try
            {
                // If org.json rejects a value, only that key is left out and the loop goes on with
                // the rest.
                values.put(keyValue.getKey(), toJsonValue(keyValue.getValue()));
            }
            catch (JSONException e)
            {
                // Ignored
            }
        }

        return values;

    }

    private JSONArray listToJsonArray(List<Serializable> list)
    {
        JSONArray json = new JSONArray();
        for (Serializable value : list)
        {
            json.put(toJsonValue(value));
        }
        return json;
    }

}
