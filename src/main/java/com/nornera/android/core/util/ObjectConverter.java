package com.nornera.android.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Contains static methods to help on type conversions of {@link Object}s. Every method accepts
 * {@code Objects} and converts them to the appropriate format if possible. Some conversions might
 * have boundaries depending on the java behaviour.
 */
public final class ObjectConverter
{

  /**
   * Transform an object to its String representation
   *
   * @param param the object to be transformed to text
   * @return The string representation of the parameter
   */
  public static String toText(Object param)
  {
    if(param == null)
      return null;

    // Only String and boxed Long, Double, Float, Integer and Boolean pass. Short, Byte, Character,
    // Date and others throw IllegalArgumentException.
    if(isSupportedType(param.getClass()))
      return param.toString();
    else
      throw new IllegalArgumentException("Invalid parameter: " + param);
  }

  /**
   * Obtains a Integer value from the specified object.
   *
   * @param param        The object. Can be a {@link String} or a {@link Number} object.
   * @param defaultValue A default value to be used if the param is null
   * @return The Integer value of param. If param is null, returns defaultValue.
   */
  static Integer toIntOrDefault(Object param, int defaultValue)
  {
    if (param == null)
    {
      // The default is used only for null. A string that is not a number still throws
      // NumberFormatException.
      return defaultValue;
    }
    return toInteger(param);
  }

  /**
   * Obtains a Integer value from the specified object.
   *
   * @param param The object. Can be a {@link String} or a {@link Number} object.
   * @return The Integer value of param. Null if param is null.
   */
  public static Integer toInteger(Object param)
  {
    if (param instanceof Number)
    {
      // A Number is truncated or wrapped by intValue(): 3.9 gives 3. The string "3.9" is parsed
      // and throws NumberFormatException instead.
      return ((Number) param).intValue();
    }
    String text = toText(param);
    return text != null ? Integer.parseInt(text) : null;
  }

  /**
   * Obtains a Long value from the specified object.
   *
   * @param param The object. Can be a {@link String} or a {@link Number} object.
   * @return The Long value of param. Null if param is null.
   */
  static Long toLong(Object param)
  {
    if (param instanceof Number)
    {
      return ((Number) param).longValue();
    }


    String text = toText(param);
    return text != null ? Long.parseLong(text) : null;

  }

  /**
   * Obtains a Long value from the specified object.
   *
   * @param param        The object. Can be a {@link String} or a {@link Number} object.
   * @param defaultValue A default value to be used if the param is null
   * @return The Long value of param. If param is null, returns defaultValue.
   */
  static Long toLongOrDefault(Object param, long defaultValue)
  {
    if (param == null)
    {
      return defaultValue;
    }
    return toLong(param);
  }


  /**
   * Obtain a {@code boolean} value  from an object.
   *
   * @param param        the object to be transformed to Boolean
   * @param defaultValue value returned if param is null
   * @return Returns the param as a {@code boolean} value.
   */
  public static boolean toBooleanOrDefault(Object param, boolean defaultValue)
  {
    if (param == null)
    {
      return defaultValue;
    }
    if (param instanceof Number)
    {
      // Any nonzero number, NaN included, is true. A string is true only for "true" in any case,
      // so "1" or "yes" is false.
      return (((Number) param).doubleValue() != 0);
    }
    return Boolean.parseBoolean(toText(param));
  }

  /**
   * Converts an {@link Object} to a {@link Date}. If the object is not a {@link Date} instance,
   * then we try to parse the object to a Date.
   *
   * <p>The currently supported conversions are: </p>
   * <pre>
   * Long : Converted explicitly to Date.
   * String: Parsed to a date using the given formats
   * </pre>
   *
   * <p>The supported formats can be any valid SimpleDateFormat. For more information see
   * {@link SimpleDateFormat}
   *
   * @param param   The object to convert to Date.
   * @param formats The accepted formats. If null, the object is only converted as a Long.
   * @return A date that represents that param.
   */
  public static Date toDate(Object param, String[] formats)
  {
    Date result = null;

    if (param == null)
      return null;

    // Conversion order: a Date is returned as is, a String is tried against the formats, then the
    // value is read as epoch milliseconds through toLong.
    if (param instanceof Date)
    {
      result = (Date) param;
    }
    else if (param instanceof String)
    {
      result = parseDate(toText(param), formats);
    }

    if (result == null)
    {
      try
      {
        // Also covers numeric strings that match no format, e.g. "0" becomes the epoch. A
        // conversion failure here is swallowed so that the malformed-date message below is thrown.
        result = longToDate(toLong(param));
      }
      catch (Exception e)
      {}
    }

    if (result == null)
    {
      StringBuilder sb = new StringBuilder("DateTime is malformed: " + param + ".");
      if (formats != null)
      {
        sb.append(" (Expected date formats: ");
        for (int i = 0; i < formats.length; i++)
        {
          sb.append(formats[i]);
          if (i == formats.length - 1)
            sb.append(").");
          else
            sb.append(", ");
        }
      }
      else
      {
        sb.append(" (Expected a Long format.");
      }
      throw new IllegalArgumentException(sb.toString());
    }
    return result;
  }

  public static List<String> toStringList(Object param)
  {
    if (param == null)
    {
      return null;
    }

    List<String> result = null;

    // The collection is copied to a snapshot first. Null elements stay null in the result.
    if (param instanceof Collection)
    {
      Collection<?> c = (Collection<?>) param;
      List<?> list = Collections.list(Collections.enumeration(c));
      result = new ArrayList<>(list.size());

      for (Object object : list)
      {
        String string = toText(object);
        result.add(string);
      }
    }
    else
    {
      String string = toText(param);
      if (string != null)
      {
        // A single value gives an immutable list; a collection gives a mutable ArrayList.
        result = Collections.singletonList(string);
      }
    }

    if(result == null)
      throw new IllegalArgumentException("Invalid parameter: " + param +
              ". Expected a Collection or a single String.");
    else
      return result;
  }

  /**
   * Normalize an object to a list of dates
   *
   * @param object  The object to be parsed. Can be a {@link Collection<Date>} or a {@link Date}.
   * @param formats The accepted formats. If null, the values are only converted as Longs.
   * @return The list of dates. Returns NULL if object is null.
   */
  public static List<Date> toDateList(Object object, String[] formats)
  {
    if (object == null)
      return null;

    List<Date> result = null;

    if (object instanceof Collection)
    {
      Collection<?> c = (Collection<?>) object;
      List<?> list = Collections.list(Collections.enumeration(c));
      result = new ArrayList<>(list.size());

      for (Object element : list)
      {
        // Each element goes through toDate, so one malformed element fails the whole call.
        result.add(toDate(element, formats));
      }
    }
    else
    {
      final Date date = toDate(object, formats);
      if (date != null)
      {
        result = Collections.singletonList(date);
      }
    }

    if(result == null)
      throw new IllegalArgumentException("Invalid parameter: " + object +
              ". Expected a Collection or a single Date.");
    else
      return result;
  }

  /**
   * Normalize an object to a list of integers
   *
   * @param object The object to be parsed. Can be a {@link Collection<Integer>} or a
   *               {@link Integer}.
   * @return The list of integers. Returns NULL if object is null.
   */
  public static List<Integer> toIntegerList(Object object)
  {
    if (object == null)
      return null;
    List<Integer> result = null;

    if (object instanceof Collection)
    {
      Collection<?> c = (Collection<?>) object;
      List<?> list = Collections.list(Collections.enumeration(c));
      result = new ArrayList<>(list.size());

      for (Object element : list)
      {
        result.add(toInteger(element));
      }
    }
    else
    {
      final Integer integer = toInteger(object);
      if (integer != null)
      {
        result = Collections.singletonList(integer);
      }
    }

    if (result == null)
      throw new IllegalArgumentException("Invalid parameter: " + object +
              ". Expected a Collection or a single Integer.");
    else
      return result;
  }

  public static Date parseDate(String text, String[] formats)
  {
    if (text == null || formats == null)
      return null;

    Date result = null;

    // Sorts formats by length. The longest ones first.
    Arrays.sort(formats, new Comparator<String>()
    {
      @Override
      public int compare(String a, String b)
      {
        return compareByLength(a, b);
      }

      public int compareByLength(String a, String b)
      {
        return b.length() - a.length();
      }
    });

    for (String format : formats)
    {
      try
      {
        // Locale.US keeps month and day names the same on every device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        Date date = sdf.parse(text);

        if (date != null)
        {
          result = date;
          break;
        }
      }
      catch (ParseException e)
      {
        // Keep on trying if parsing throws an exception
      }
    }

    return result;
  }

  private static Date longToDate(Long value)
  {
    if (value == null)
      return null;

    return new Date(value);
  }

  private static boolean isSupportedType(Class<?> clazz)
  {
    return ((clazz.isPrimitive())
            || (clazz == String.class) || (clazz == Long.class) || (clazz == Double.class)
            || (clazz == Float.class) || (clazz == Integer.class) || (clazz == Boolean.class));
  }

}
