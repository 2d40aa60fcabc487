/*
 * A process-wide static map from a class's canonical name to a registered object; callers look
 * entries up by class or by name string.
 */
package com.nornera.android.core.util;

import java.util.HashMap;

public class ServiceRegistry
{
  private static HashMap<String, Object> registry;

  static
  {
    registry = new HashMap<>();
  }

  public static <T extends Provider> T get(Class<?> key)
  {
    // The cast is unchecked: if the stored object is not of the caller's type, the
    // ClassCastException surfaces where the result is assigned.
    return (T) registry.get(key.getCanonicalName());
  }

  public static <T extends Provider> T getByName(String className)
  {
    return (T) registry.get(className);
  }

  public static void register(Class<?> key, Object value)
  {
    // A later register call under the same class replaces the earlier value.
    registry.put(key.getCanonicalName(), value);
  }

  public static void clear()
  {
    registry.clear();
  }

  public static void unregister(Class<?> key)
  {
    registry.remove(key.getCanonicalName());
  }
}
