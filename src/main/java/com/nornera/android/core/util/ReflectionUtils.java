package com.nornera.android.core.util;

import com.nornera.android.core.log.Logger;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides methods to help performing reflection operations.
 */
public final class ReflectionUtils
{

  private static final String LOG_TAG = Logger.getTag(ReflectionUtils.class);

  /**
   * Class cache.
   */
  static ConcurrentHashMap<String, Boolean> classCache = new ConcurrentHashMap<String, Boolean>();

  /**
   * Method cache.
   */
  static ConcurrentHashMap<MethodKey, Boolean> methodCache = new ConcurrentHashMap<>();

  /**
   * Verifies if a class exists in runtime.
   *
   * @param className Fully qualified path of the class to test.
   * @return true if the class can be accessed, false if not. Will also return false if
   * className is empty or null.
   */
  public static boolean isClassAvailable(String className)
  {
    boolean result;
    // Blank names return false without being cached.
    if (className == null || className.trim().isEmpty())
    {
      result = false;
    }
    else
    {
      if (classCache.containsKey(className))
      {
        result = classCache.get(className);
      }
      else
      {
        try
        {
          // forName also initializes the class. Only ClassNotFoundException is turned into false;
          // errors such as NoClassDefFoundError propagate and are not cached.
          Class.forName(className);
          result = true;

        }
        catch (ClassNotFoundException e)
        {
          result = false;
        }

        classCache.put(className, result);
      }
    }

    return result;
  }

  /**
   * Verifies if a class method (and the class) exist in runtime.
   *
   * @param className      Fully qualified path of the class that declares the method.
   * @param methodName     Name of the method to test.
   * @param parameterTypes Parameter types of the method.
   * @return true if the method can be accessed, false if not. Will also return false if
   * className or methodName is empty or null.
   */
  static boolean isMethodAvailable(String className, String methodName, Class<?>... parameterTypes)
  {
    boolean result;
    if (methodName == null || methodName.trim().isEmpty() || className == null ||
            className.trim().isEmpty())
    {
      result = false;
    }
    else
    {
      MethodKey key = createMethodKey(className, methodName, parameterTypes);
      if (methodCache.containsKey(key))
      {
        result = methodCache.get(key);
      }
      else
      {
        try
        {
          // getMethod finds only public methods, inherited ones included; a non-public method
          // counts as unavailable.
          Class.forName(className).getMethod(methodName, parameterTypes);

          result = true;

        }
        catch (ClassNotFoundException e)
        {
          result = false;
        }
        catch (NoSuchMethodException e)
        {
          result = false;
        }

        methodCache.put(key, result);

      }
    }

    return result;
  }

  /**
   * Create a {@link MethodKey} from given parameters.
   */
  static MethodKey createMethodKey(String className, String methodName, Class<?>... parameterTypes)
  {
    return new MethodKey(className, methodName, parameterTypes);
  }

  /**
   * Clears the classes and methods cache.
   */
  public static void clearCaches()
  {
    classCache.clear();
    methodCache.clear();
  }

  /**
   * Defines a key for a method cache.
   */
  static class MethodKey
  {

    private String className;
    private String methodName;
    private Class<?>[] parameterTypes;

    /**
     * The parameter array is stored as given, not copied. It is compared by content in equals and
     * hashCode.
     */
    MethodKey(String className, String methodName, Class<?>... parameterTypes)
    {
      this.className = className;
      this.methodName = methodName;
      this.parameterTypes = parameterTypes;
    }

    @Override
    public boolean equals(Object o)
    {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      MethodKey methodKey = (MethodKey) o;

      if (className != null ? !className.equals(methodKey.className) : methodKey.className != null)
        return false;
      if (methodName != null ? !methodName.equals(methodKey.methodName) :
              methodKey.methodName != null)
        return false;
      if (!Arrays.equals(parameterTypes, methodKey.parameterTypes)) return false;

      return true;
    }

    @Override
    public int hashCode()
    {
      int result = className != null ? className.hashCode() : 0;
      result = 31 * result + (methodName != null ? methodName.hashCode() : 0);
      result = 31 * result + Arrays.hashCode(parameterTypes);
      return result;
    }
  }

}
