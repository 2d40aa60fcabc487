/*
 * Answers whether a class name can be loaded, remembering each answer in a concurrent map so later
 * calls skip Class.forName; reset empties the caches.
 */
package com.nornera.android.core.util;

import com.nornera.android.core.log.Logger;

import java.util.concurrent.ConcurrentHashMap;

public final class DependencyHelper {

  static ConcurrentHashMap<String, Boolean> classCache = new ConcurrentHashMap<String, Boolean>();

  static ConcurrentHashMap<Object, Boolean> objectCache = new ConcurrentHashMap<Object, Boolean>();

  private static final String logTag = Logger.makeTag(DependencyHelper.class);

  public static boolean isClassAvailable(String className) {
    boolean result = false;
    // A null or blank name returns false and is not cached.
    if (className != null && !className.trim().isEmpty()) {
      if (classCache.containsKey(className)) {
        result = classCache.get(className);
      } else {
        try {
          Class.forName(className);
          result = true;
        } catch (ClassNotFoundException e) {
          result = false;
        }
        // Misses are cached too, so a class that is absent stays reported as absent until reset.
        classCache.put(className, result);
      }
    }
    return result;
  }

  public static void reset() {
    classCache.clear();
    objectCache.clear();
  }
}
