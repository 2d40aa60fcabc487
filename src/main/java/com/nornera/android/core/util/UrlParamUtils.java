/*
 * Turns loosely typed URL parameter values into typed Java values. toString accepts only simple
 * types. The number and boolean converters read a Number directly and otherwise parse the text
 * from toString. toDate tries a Date, then the given patterns, then an epoch-millisecond long. The
 * list converters run the single-value converters on each element of a Collection, or wrap one
 * value in a list. A null input returns null, except toBoolean, which returns its default. A value
 * that cannot be converted throws IllegalArgumentException, or NumberFormatException from parsing.
 */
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
 * Class containing utils to parse parameters found in a URL,
 * like numbers, dates, or lists.
 */
public final class UrlParamUtils
{

    /**
     * Returns null for null. Any type outside the set checked by isSimpleType throws, so a Short,
     * Character or Date is rejected here and in every converter that falls back to this method.
     */
    public static String toString(Object object)
    {
        if (object == null)
        {
            return null;
        }

        if (isSimpleType(object.getClass()))
        {
            return object.toString();
        }
        else
        {
            throw new IllegalArgumentException("Invalid parameter: " + object);
        }
    }

    public static Integer toInteger(Object object)
    {
        // intValue truncates, so 3.9 becomes 3, and a Long outside the int range wraps around.
        if (object instanceof Number)
        {
            return ((Number) object).intValue();
        }
        else
        {
            // A String "42" parses to 42. The strings "4.2" and "true" throw
            // NumberFormatException, as does a Boolean, whose text is "true" or "false".
            String stringValue = UrlParamUtils.toString(object);
            return stringValue != null ? Integer.parseInt(stringValue) : null;
        }
    }

    static Long toLong(Object object)
    {
        if (object instanceof Number)
        {
            return ((Number) object).longValue();
        }
        else
        {
            String stringValue = UrlParamUtils.toString(object);
            return stringValue != null ? Long.parseLong(stringValue) : null;
        }
    }

    /**
     * defaultValue is reused as the result, so it survives only a null input.
     */
    public static boolean toBoolean(Object object, boolean defaultValue)
    {
        if (object != null)
        {
            if(object instanceof Number)
            {
                // Any nonzero number is true, so 0.5 gives true and 0 gives false.
                defaultValue = (((Number) object).doubleValue() != 0);
            }
            else
            {
                // Only "true", in any letter case, gives true; "1", "yes" or any other text gives
                // false, not the default.
                String stringValue = UrlParamUtils.toString(object);
                defaultValue = Boolean.parseBoolean(stringValue);
            }
        }

        return defaultValue;
    }

    /**
     * Conversion order is: Date as is, then String through the patterns, then the value read as
     * epoch milliseconds.
     */
    public static Date toDate(Object object, String[] datePatternOptions)
    {
        Date date = null;

        if (object != null)
        {
            if (object instanceof Date)
            {
                date = (Date) object;
            }
            else if (object instanceof String)
            {
                date = parseDate(UrlParamUtils.toString(object), datePatternOptions);
            }

            // This fallback catches a Number and a digit-only String that no pattern matched.
            // Conversion errors from toLong are swallowed here, so the caller gets the descriptive
            // message built below instead.
            if (date == null)
            {
                try
                {
                    date = longToDate(UrlParamUtils.toLong(object));
                }
                catch (Exception ignored)
                {
                }
            }

            if (date == null)
            {
                StringBuilder message = new StringBuilder("DateTime is malformed: " + object + ".");

                // With no patterns given, only the long fallback could have worked, so the message
                // names that format.
                if (datePatternOptions == null)
                {
                    message.append(" (Expected a Long format.");
                }
                else
                {
                    message.append(" (Expected date formats: ");
                    for (int i = 0; i < datePatternOptions.length; i++)
                    {
                        message.append(datePatternOptions[i]);

                        if (i == datePatternOptions.length - 1)
                        {
                            message.append(").");
                        }
                        else
                        {
                            message.append(", ");
                        }
                    }
                }

                throw new IllegalArgumentException(message.toString());
            }
        }

        return date;
    }

    private static Date parseDate(String dateString, String[] datePatternOptions)
    {
        Date date = null;

        // A null string or a null pattern array returns null, which leaves toDate to try the long
        // fallback.
        if (dateString != null && datePatternOptions != null)
        {
            // Sort date patterns by string length in order to prioritize metchs with greater length:
            Arrays.sort(datePatternOptions, new Comparator<String>()
            {
                // Sorts by descending length, so a pattern of length 19 comes before one of length
                // 10.
                public int compare(String s1, String s2) { return s2.length() - s1.length(); }
            });

            for (String pattern : datePatternOptions)
            {
                try
                {
                    // A pattern that fails throws ParseException and is skipped; the first pattern
                    // that parses wins.
                    date = new SimpleDateFormat(pattern, Locale.US).parse(dateString);
                    if (date != null)
                    {
                        break;
                    }
                }
                catch (ParseException ignored)
                {
                }
            }
        }

        return date;
    }

    private static Date longToDate(Long value)
    {
        return value == null ? null : new Date(value);
    }

    /**
     * Each element of a Collection goes through toString, so a null element stays null and a
     * nested Collection throws. A single value yields an immutable one-element list, while a
     * Collection yields a new ArrayList.
     */
    public static List<String> toStringList(Object object)
    {
        List<String> list = null;

        if (object != null)
        {
            if (object instanceof Collection)
            {
                // Enumerating and listing the Collection copies its elements into a new list
                // before conversion.
                List collectionList = Collections.list(Collections.enumeration((Collection) object));
                list = new ArrayList<>(collectionList.size());

                for (Object item : collectionList)
                {
                    list.add(UrlParamUtils.toString(item));
                }
            }
            else
            {
                String text = UrlParamUtils.toString(object);
                if (text != null)
                {
                    list = Collections.singletonList(text);
                }
            }

            if (list == null)
            {
                throw new IllegalArgumentException(
                        "Invalid parameter: " + object + ". Expected a Collection or a single " +
                                "String.");
            }
        }

        return list;
    }

    /**
     * Each element goes through toDate with the same patterns, so one malformed element makes the
     * whole call throw.
     */
    public static List<Date> toDateList(Object object, String[] datePatternOptions)
    {
        List<Date> list = null;

        if (object != null)
        {
            if (object instanceof Collection)
            {
                List inputList = Collections.list(Collections.enumeration((Collection) object));
                list = new ArrayList<>(inputList.size());

                for (Object item : inputList)
                {
                    list.add(toDate(item, datePatternOptions));
                }
            }
            else
            {
                Date date = toDate(object, datePatternOptions);
                if (date != null)
                {
                    list = Collections.singletonList(date);
                }
            }

            if (list == null)
            {
                throw new IllegalArgumentException(
                        "Invalid parameter: " + object + ". Expected a Collection or a single " +
                                "Date.");
            }
        }

        return list;
    }

    /**
     * Elements go through toInteger, so Number elements are truncated and String elements are
     * parsed, with the same exceptions as toInteger.
     */
    public static List<Integer> toIntegerList(Object object)
    {
        List<Integer> list = null;

        if (object != null)
        {
            if (object instanceof Collection)
            {
                List inputList = Collections.list(Collections.enumeration((Collection) object));
                list = new ArrayList<>(inputList.size());

                for (Object item : inputList)
                {
                    list.add(toInteger(item));
                }
            }
            else
            {
                Integer integer = toInteger(object);
                if (integer != null)
                {
                    list = Collections.singletonList(integer);
                }
            }

            if (list == null)
            {
                throw new IllegalArgumentException(
                        "Invalid parameter: " + object + ". Expected a Collection or a single " +
                                "Integer.");
            }
        }

        return list;
    }

    /**
     * getClass never returns a primitive class, so in practice this accepts String and the five
     * listed wrapper types.
     */
    private static boolean isSimpleType(Class<?> type)
    {
        return type.isPrimitive() || type == String.class || type == Long.class || type == Double.class || type == Float.class ||
                type == Integer.class || type == Boolean.class;
    }
}
