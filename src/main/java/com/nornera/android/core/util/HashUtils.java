/*
 * Small map helpers: two use a HashMap or SparseArray as a multimap, one puts only non-null pairs,
 * and one tests SparseArray keys.
 */
package com.nornera.android.core.util;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HashUtils
{
    public static <T, R> void put(HashMap<T, List<R>> result, T key, R value)
    {
        List<R> values = result.get(key);
        // The first value for a key creates its ArrayList and later values append, so put(m, k, a)
        // then put(m, k, b) gives k → [a, b].
        if (values == null) {
            values = new ArrayList<R>();
            result.put(key, values);
        }
        values.add(value);
    }

    public static <R> void put(SparseArray<List<R>> result, int key, R value)
    {
        List<R> values = result.get(key);
        if (values == null) {
            values = new ArrayList<R>();
            result.put(key, values);
        }
        values.add(value);
    }

    public static <K, V> void putOpt(Map<K, V> map, K key, V value)
    {
        if(key != null && value != null) {
            map.put(key, value);
        }
    }

    public static boolean sparseArrayContainsKey(SparseArray<?> sparseArray, int key)
    {
        // indexOfKey returns a negative number when the key is absent.
        return sparseArray.indexOfKey(key) >= 0;
    }
}
