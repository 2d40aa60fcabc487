package com.nornera.android.core.util;

import java.util.HashMap;

/**
 * Use this class to control all the installed factories at all in your app.
 *
 * It stores by className of the factory when calls {@link FactoryManager#addFactory(Class, Object)}
 * and returns the instance when calls {@link FactoryManager#getFactory(Class)} or {@link FactoryManager#getFactory(String)}
 */
public class FactoryManager {

  /**
   * Keys are canonical class names. The map is not synchronized, so registration and lookup need
   * to be ordered by the caller.
   */
  private static HashMap<String, Object> factories = new HashMap<String, Object>();

  /**
   * Uses the calleeClass to retrieve the factory.
   *
   * @param calleeClass the class that wants to use the factory
   * @return a subclass of {@link ConstructorFactory}
   */
  public static <T extends ConstructorFactory> T getFactory(Class<?> calleeClass) {
    // The cast is unchecked: a factory of the wrong type shows up as a ClassCastException at the
    // caller's assignment. Returns null when nothing is registered.
    return (T) factories.get(calleeClass.getCanonicalName());
  }

  /**
   * Uses the className to retrieve the factory.
   *
   * @param className the className that wants to use the factory
   * @return a subclass of {@link ConstructorFactory}
   */
  public static <T extends ConstructorFactory> T getFactory(String className) {
    // The name must be the canonical form, with nested classes separated by '.' rather than '$'.
    return (T) factories.get(className);
  }

  /**
   * Adds another factory
   * @param calleeClass is the class that will use the returned constructed object
   * @param factory is a normal java {@link Object} in case of want be more versatile in the implementation
   */
  public static void addFactory(Class<?> calleeClass, Object factory){
    // Anonymous and local classes have a null canonical name, so they would all share the single
    // null key.
    factories.put(calleeClass.getCanonicalName(), factory);
  }

  public static void reset() {
    factories.clear();
  }

  public static void removeFactory(Class<?> calleeClass) {
    factories.remove(calleeClass.getCanonicalName());
  }
}
