/*
 * Flattens a RequestOverview into a map from string keys to Serializable values. The timestamp is
 * stored under "ts" unconditionally, and every other measurement only when it is non-null, so an
 * absent value leaves its key out instead of mapping to null.
 */
package com.nornera.android.core.serialization;

import com.nornera.android.core.communication.RequestOverview;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RequestOverviewSerialization
{

    public static Map<String, Serializable> toMap(RequestOverview obj)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();

        // Put directly without the null check, so the "ts" key is always present.
        map.put("ts", obj.getTimestamp());
        putIfNotNull(map, "service_url", obj.getRequestUrl());
        putIfNotNull(map, "request_duration", obj.getDuration());
        putIfNotNull(map, "request_body_size", obj.getRequestBodySize());
        putIfNotNull(map, "response_body_size", obj.getResponseBodySize());
        putIfNotNull(map, "request_error", obj.hasRequestError());
        putIfNotNull(map, "request_error_message", obj.requestErrorMessage());
        putIfNotNull(map, "connection_subtype", obj.getConnectionSubtype());
        putIfNotNull(map, "connection_type", obj.getConnectionType());

        return map;
    }

    private static void putIfNotNull(Map<String, Serializable> map, String key, Serializable value)
    {
        if(key != null && value != null)
        {
            map.put(key, value);
        }
    }

}
