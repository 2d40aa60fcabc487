/*
 * JSON helpers that log an object indented, parse UTF-8 bytes into a JSONObject, and flatten an
 * object's top level into a HashMap.
 */
package com.nornera.android.core.util;

import android.util.Log;

import com.nornera.android.core.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

  private static final String logTag = Logger.makeTag(JsonUtils.class);

  private JsonUtils() {
  }

  public static void print(String tag, JSONObject data) {
    try {
      // toString(1) indents by one space per level; if it throws, the compact form is logged as a
      // warning under this class's tag.
      Log.d(tag, data.toString(1));
    } catch (JSONException e) {
      Log.w(logTag, data.toString());
    }
  }

  public static JSONObject toJsonObject(byte[] data)
      throws JSONException, UnsupportedEncodingException {
    String encodedMessage = new String(data, "UTF-8");
    return new JSONObject(encodedMessage);
  }

  public static HashMap<String, Object> toHash(JSONObject jsonData) throws JSONException {
    HashMap<String, Object> hash = new HashMap<String, Object>();
    Iterator it = jsonData.keys();
    String key = null;
    while (it.hasNext()) {
      key = (String) it.next();
      Object value = jsonData.get(key);
      // Arrays become an Object[] holding their elements as stored, so nested arrays and objects
      // inside them are not converted.
      if (value instanceof JSONArray) {
        JSONArray valueArray = (JSONArray) value;
        Object[] valueData = new Object[valueArray.length()];
        for (int i = 0; i < valueArray.length(); i++) {
          valueData[i] = valueArray.get(i);
        }
        hash.put(key, valueData);
      } else if (value instanceof Collection) {
        Collection valueArray = (Collection) value;
        Object[] valueData = new Object[valueArray.size()];
        int i = 0;
        for (Object val : valueArray) {
          valueData[i] = val;
          i++;
        }
        hash.put(key, valueData);
      } else {
        // Every other value, nested objects and JSONObject.NULL included, is stored as its
        // toString text: 3 becomes "3" and NULL becomes "null".
        hash.put(key, value.toString());
      }
    }
    return hash;
  }
}
