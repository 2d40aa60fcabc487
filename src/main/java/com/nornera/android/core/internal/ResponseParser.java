/*
 * Turns raw response bytes into a value through one method. JSON_PARSER is a shared instance that
 * builds a JSONObject through JsonUtils.
 */
package com.nornera.android.core.internal;

import com.nornera.android.core.util.JsonUtils;

import org.json.JSONObject;

/**
 * Parser for server responses that can be used as a singleton.
 */
public interface ResponseParser<T>
{
    ResponseParser<JSONObject> JSON_PARSER = new ResponseParser<JSONObject>() {
        @Override
        public JSONObject parse(byte[] raw) throws Exception {
            return parseJson(raw);
        }

        // Not part of the interface, so it is only reachable from inside this instance.
        public JSONObject parseJson(byte[] raw) throws Exception {
            return JsonUtils.toJsonObject(raw);
        }
    };

    T parse(byte[] raw) throws Exception;
}
