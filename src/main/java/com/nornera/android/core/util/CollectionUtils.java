/*
 * Small helpers for building multimaps: they create each key's list the first time it is needed,
 * and they skip map entries whose key or value is null.
 */
package com.nornera.android.core.util;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtils
{

  public static <K, V> void addToListMap(HashMap<K, List<V>> map, K key, V value)
  {
    // The list is created and stored on the first value for a key, so later values for that key
    // append to the same list.
    List<V> list = map.get(key);
    if (list == null)
    {
      list = new ArrayList<>();
      map.put(key, list);
    }
    list.add(value);
  }


  public static <V> void addToSparseList(SparseArray<List<V>> map, int key, V value)
  {
    List<V> list = map.get(key);
    if (list == null)
    {
      list = new ArrayList<>();
      map.put(key, list);
    }
    list.add(value);
  }

  public static <K, V> void putIfNotNull(Map<K, V> map, K key, V value)
  {
    // A null key or value is dropped silently instead of being stored.
    if (key != null && value != null)
    {
      map.put(key, value);
    }
  }
}
