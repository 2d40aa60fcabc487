/*
 * Wraps an Android Uri.Builder for a URL, and through the static appendQueryToUrl appends a
 * parameter map to a URL as a UTF-8 encoded query string. Plain values become key=value pairs.
 * Arrays and collections become one key whose encoded elements are joined with commas, and empty
 * ones add nothing. The map's iteration order decides the order of the pairs.
 */
package com.nornera.android.core.communication.util;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

public class URIBuilder
{

    private final Uri.Builder uriBuilder;

    URIBuilder( String url ) {
        // Parsed once; build and toString each produce a new Uri from the same builder.
        uriBuilder = Uri.parse(url).buildUpon();
    }

    public Uri build()
    {
        return uriBuilder.build();
    }

    @Override
    public String toString() {
        return uriBuilder.build().toString();
    }

    public static String appendQueryToUrl(String url, Map<String, Object> params)
        throws UnsupportedEncodingException {

        StringBuilder builder = new StringBuilder(url);
        for( Map.Entry<String, Object> entry : params.entrySet() ) {

            // Cache key and value
            String key = entry.getKey();
            // Values must be non-null, since getClass is called on each one below.
            Object value = entry.getValue();

            // Non-empty arrays and collections become comma-separated values
            if(value.getClass().isArray()) {
                // Primitive arrays are boxed element by element, so they do not fail a cast.
                Object[] array = new Object[Array.getLength(value)];
                for(int i = 0; i < array.length; i++) {
                    // Array.get boxes primitives, e.g. int[]{1, 2} becomes {Integer 1, Integer 2}.
                    array[i] = Array.get(value, i);
                }
                if(array.length > 0) {
                    appendArrayParam(builder, array, key);
                }
            } else if(value instanceof Collection) {
                Collection valueAsCollection = (Collection<?>)value;
                if(valueAsCollection.size() > 0) {
                    appendCollectionParam(builder, (Collection<?>)value, key);
                }
            } else {
                // The separator is '?' until the text contains one, so a URL that already has a
                // query gets '&' before its first new pair.
                builder.append(!builder.toString().contains("?") ? "?" : "&");

                // Key and value are encoded separately, so '=' and '&' inside them cannot split
                // the pair, e.g. key 'q' with value 'a b&c' gives 'q=a+b%26c'.
                builder.append(String.format("%s=%s", encodeValue(key), encodeValue(value.toString())));
            }
        }

        return builder.toString();
    }

    private static void appendArrayParam(StringBuilder builder, Object[] array, String paramName) throws UnsupportedEncodingException {
        builder.append(!builder.toString().contains("?") ? "?" : "&");
        // Elements are encoded one by one but the commas are added unencoded, e.g. ids = [1, 'a
        // b'] gives 'ids=1,a+b'.
        builder.append(encodeValue(paramName)).append("=");
        int length = array.length;
        int i = 0;
        for( Object object : array )
        {
            // Null elements write no value.
            if( object != null )
            {
                builder.append( encodeValue( object.toString() ) );
                if( i + 1 != length )
                {
                    builder.append(',');
                }
            }
            i++;
        }
    }

    private static void appendCollectionParam(StringBuilder builder, Collection<?> array, String paramName) throws UnsupportedEncodingException {
        builder.append(!builder.toString().contains("?") ? "?" : "&");
        builder.append(encodeValue(paramName)).append("=");
        int length = array.size();
        int i = 0;
        for( Object object : array )
        {
            if( object != null )
            {
                builder.append( encodeValue( object.toString() ) );
                if( i + 1 != length )
                {
                    builder.append(',');
                }
            }
            i++;
        }
    }

    /**
     * URLEncoder uses form encoding, so spaces become '+' rather than '%20'.
     */
    private static String encodeValue(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, HttpUtils.UTF_8);
    }

}
