/*
 * Two URL helpers: an instance wraps a Uri.Builder parsed from a template string, and the static
 * addQueryParams appends a map as UTF-8 URL-encoded query parameters. Arrays, primitive ones
 * included, and collections become a single key with comma-joined values, and empty ones are
 * skipped; any other value is written with toString. Each parameter is prefixed with ? or &,
 * depending on whether the text built so far already contains a ?.
 */
package com.nornera.android.core.internal;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

public class TemplateFormatter
{
    private final Uri.Builder builder;

    TemplateFormatter(String template)
    {
        this.builder = Uri.parse(template).buildUpon();
    }

    public Uri build()
    {
        return builder.build();
    }

    @Override
    public String toString()
    {
        return builder.build().toString();
    }

    public static String addQueryParams(String url, Map<String, Object> queryParams) throws UnsupportedEncodingException
    {
        StringBuilder builder = new StringBuilder(url);
        String format;
        for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // A null map value throws NullPointerException here, because getClass is called on it.
            if (value.getClass().isArray()) {
                Object[] array = toObjectArray(value);
                if (array.length > 0) {
                    appendArrayParam(builder, array, key);
                }
            } else if (value instanceof Collection) {
                if (((Collection<?>) value).size() > 0) {
                    appendCollectionParam(builder, ((Collection<?>) value), key);
                }
            } else {
                format = builder.toString().contains("?") ? "&%s=%s" : "?%s=%s";
                builder.append(String.format(format, encode(key), encode(value.toString())));
            }
        }

        return builder.toString();
    }

    private static void appendArrayParam(StringBuilder builder, Object[] array, String key)
            throws UnsupportedEncodingException
    {
        String format = builder.toString().contains("?") ? "&%s=" : "?%s=";
        builder.append(String.format(format, encode(key)));

        // Holds the last index, not the length, so a comma follows every non-null element except
        // the final one.
        final int arrayLength = array.length - 1;
        for (int i = 0; i <= arrayLength; i++) {
            Object value = array[i];
            if(value != null) {
                builder.append(encode(value.toString()));
                // Example: elements {1, null, 3} give "k=1,3": the null is skipped, and index 2 is
                // the last one, so no comma follows it.
                if (i + 1 != arrayLength + 1) {
                    builder.append(',');
                }
            }
        }
    }

    /**
     * Object arrays pass through as they are; primitive arrays are boxed one element at a time by
     * reflection, so int[]{1, 2} becomes Integer 1 and Integer 2.
     */
    private static Object[] toObjectArray(Object array)
    {
        if (array instanceof Object[]) {
            return (Object[]) array;
        }
        int length = Array.getLength(array);
        Object[] result = new Object[length];
        for (int i = 0; i < length; i++) {
            result[i] = Array.get(array, i);
        }
        return result;
    }

    private static void appendCollectionParam(StringBuilder builder, Collection<?> collection, String key)
            throws UnsupportedEncodingException
    {
        String format = builder.toString().contains("?") ? "&%s=" : "?%s=";
        builder.append(String.format(format, encode(key)));

        final int collectionLength = collection.size();
        int i = 0;

        for (Object value : collection) {
            if(value != null) {
                builder.append(encode(value.toString()));
                // The counter advances for null elements too, so the comma rule follows position
                // in the collection, as in the array version.
                if (i + 1 != collectionLength) {
                    builder.append(',');
                }
            }

            i++;
        }
    }

    private static String encode(String string) throws UnsupportedEncodingException
    {
        // URLEncoder form-encodes, turning a space into + and a comma into %2C; Java always
        // supports UTF-8, so the checked exception does not occur.
        return URLEncoder.encode(string, "UTF-8");
    }

}
