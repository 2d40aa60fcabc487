/*
 * Serializes record maps to a JSON byte packet. Nested lists, maps and sets are converted
 * recursively into JSONArray and JSONObject. The records array is written by hand, followed by the
 * accumulated general data.
 */
package com.nornera.android.core.internal;

import com.nornera.android.core.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataProcessor implements DataProcessor
{
  private static final String TAG = Logger.forClass(JsonDataProcessor.class);

  /**
   * Accumulates across setGeneralData calls and is appended to every packet.
   */
  private Map<String, Serializable> generalData;

  public JsonDataProcessor()
  {
    this.generalData = new HashMap<String, Serializable>();
  }

  /**
   * Produces {"records":[r1, r2], "general_data": {...}} using the platform default charset. An
   * empty list still yields a records array with no entries.
   */
  @Override
  public DataPacket toPacket(List<DataRecord> data)
      throws IOException
  {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();

    stream.write("{\"records\":[".getBytes());

    int size = data.size();
    for(int i = 0; i < size; ++i)
    {
      stream.write(convertMap(data.get(i).getData()).toString().getBytes());

      // The separator goes between records, never after the last one.
      if(i != size - 1)
      {
        stream.write(", ".getBytes());
      }
    }
    stream.write("], \"general_data\": ".getBytes());
    stream.write(convertMap(generalData).toString().getBytes());
    stream.write("}".getBytes());

    return new DataPacket(stream.toByteArray(),
        DataPacket.TYPE_JSON,
        DataPacket.FLAG_DEFAULT);
  }

  @Override
  public void setGeneralData(Map<String, Serializable> generalData)
  {
    // Merges entries. Same-named keys are overwritten, and no key is ever removed.
    this.generalData.putAll(generalData);
  }

  /**
   * Only List, Map and Set are converted. Any other value is passed to JSONObject or JSONArray
   * unchanged.
   */
  @SuppressWarnings("unchecked")
  private Object convertValue(Serializable value)
  {
    if(value instanceof List)
    {
      return convertList((List<Serializable>) value);
    }
    if(value instanceof Map)
    {
      return convertMap((Map<String, Serializable>) value);
    }
    if(value instanceof Set)
    {
      return convertSet((Set<Serializable>) value);
    }
    return value;
  }

  private <T extends Serializable> JSONArray convertSet(Set<T> converting)
  {
    JSONArray array = new JSONArray();
    for(T obj : converting)
    {
      Object converted = convertValue(obj);
      // Null elements are skipped rather than stored as JSON nulls.
      if(converted != null)
      {
        array.put(converted);
      }
    }
    return array;
  }

  JSONObject convertMap(Map<String, Serializable> data)
  {
    JSONObject jObject = new JSONObject();
    for(Map.Entry<String, Serializable> entry : data.entrySet())
    {
      try
      {
        // putOpt skips null keys and values. An entry that JSONObject rejects is dropped instead
        // of failing the whole packet.
        jObject.putOpt(entry.getKey(), convertValue(entry.getValue()));
      }
      catch(JSONException ignored)
      {
      }
    }
    return jObject;
  }

  private JSONArray convertList(List<Serializable> data)
  {
    JSONArray array = new JSONArray();
    for(Serializable item : data)
    {
      Object converted = convertValue(item);
      if(converted != null)
      {
        array.put(converted);
      }
    }
    return array;
  }
}
