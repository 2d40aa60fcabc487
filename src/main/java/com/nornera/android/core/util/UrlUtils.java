package com.nornera.android.core.util;

import com.nornera.android.core.communication.util.URIBuilder;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collection of utility methods for URL management.
 */
public final class UrlUtils
{

    private UrlUtils()
    {
    }

    /**
     * Extracts a list of parameters from a query. Repeated names and parameters ending with "[]"
     * are considered to be an array and they're inserted in a {@link List}.<br>
     * Parameters with the same set of values separated by "," are also considered to be an array.
     * "param=value", "param=some_value", "param_2[]=value_2", "param_2[]=some_value,
     * another_value", "param_3=value1,value2" will result in:<br><br>
     * "param": "value"<br>
     * "param": "some_value"<br>
     * "param_2": ["value_2"]<br>
     * "param_2": ["some_value", "another_value"]<br>
     * "param_3": ["value1", "value2"]<br>
     *
     * @param query String containing the parameters to parse.
     * @return Map of parameters and correspondent values.
     */
    public static HashMap<String, Object> extractParamsFromQuery(String query)
    {
        // Keeps the query encoded for parsing, so an encoded '&' or '=' inside a value stays part
        // of it; values are then decoded once.
        return extractParamsFromURI(URI.create("localhost" + "?" + query));
    }

    /**
     * Extracts a list of parameters from an URI. Repeated names and parameters ending with "[]"
     * are considered to be an array and they're inserted in a {@link List}.<br>
     * Parameters with the same set of values separated by "," are also considered to be an array.
     * "param=value", "param=some_value", "param_2[]=value_2", "param_2[]=some_value,
     * another_value", "param_3=value1,value2" will result in:<br><br>
     * "param": "value"<br>
     * "param": "some_value"<br>
     * "param_2": ["value_2"]<br>
     * "param_2": ["some_value", "another_value"]<br>
     * "param_3": ["value1", "value2"]<br>
     *
     * @param uri URI containing the parameters to parse.
     * @return Map of parameters and correspondent values.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> extractParamsFromURI(URI uri)
    {
        HashMap<String, Object> resultMap = new HashMap<>();

        List<NameValuePair> params = parseQuery(uri);

        for (NameValuePair param : params)
        {
            String paramName = decode(param.getName(), DEFAULT_ENCODING);
            String paramValue = param.getValue();

            if (paramValue == null)
            {
                // A name without '=' maps to the empty string and overwrites any earlier value for
                // that name.
                resultMap.put(paramName, "");
            }
            else if (paramValue.contains(","))
            {
                if (paramName.endsWith("[]"))
                {
                    paramName = paramName.substring(0, paramName.length() - "[]".length());
                }

                Object existingValue = resultMap.get(paramName);
                List<String> values = new ArrayList<>();

                if (existingValue instanceof List)
                {
                    values = (List<String>) existingValue;
                }
                else if (existingValue != null)
                {
                    values.add((String) existingValue);
                }

                for (String v : paramValue.split(","))
                {
                    values.add(decode(v, DEFAULT_ENCODING));
                }

                resultMap.put(paramName, values);
            }
            else
            {
                boolean asArray = false;

                if (paramName.endsWith("[]"))
                {
                    paramName = paramName.substring(0, paramName.length() - "[]".length());
                    asArray = true;
                }

                Object existingValue = resultMap.get(paramName);

                // A repeated name becomes a list even without "[]". Its values keep their order,
                // but an empty-string entry stored earlier is cast to String like any other value.
                if (existingValue != null)
                {
                    if (existingValue instanceof List)
                    {
                        // already exists as an array. just add this new value:
                        List<String> list = (List<String>) existingValue;
                        list.add(decode(paramValue, DEFAULT_ENCODING));
                    }
                    else
                    {
                        // already exists and it's not an array. transform to an array and add
                        // the current value:
                        List<String> list = new ArrayList<>();
                        list.add((String) existingValue);
                        list.add(decode(paramValue, DEFAULT_ENCODING));

                        resultMap.put(paramName, list);
                    }
                }
                else if (asArray)
                {
                    List<String> list = new ArrayList<>();
                    list.add(decode(paramValue, DEFAULT_ENCODING));
                    
                    resultMap.put(paramName, list);
                }
                else
                {
                    resultMap.put(paramName, decode(paramValue, DEFAULT_ENCODING));
                }
            }
        }
        return resultMap;
    }

    public static String appendParamsToUrl(String url, Map<String, Object> params)
            throws UnsupportedEncodingException
    {
        return URIBuilder.appendQueryToUrl(url, params == null ? new HashMap<String, Object>() : params);
    }

    public static String replaceMacros(String url, Map<String, Object> replacements)
    {
        String processedUrl = url;

        // Go through the macros list and try to replace the macro by its correspondent value
        Iterator iter = replacements.keySet().iterator();
        while (iter.hasNext())
        {
            String key = (String) iter.next();
            // The key is quoted before being inserted into the regex, and matching ignores case;
            // the replacement text is quoted, so a '$' or '\' in a value is taken literally.
            String kvPair = "(?i)" + "\\[" + Pattern.quote(key) + "\\]";
            processedUrl = processedUrl.replaceAll(kvPair,
                    Matcher.quoteReplacement(replacements.get(key).toString()));
        }
        return processedUrl;
    }

    /**
     * Splits the query portion of the URI into name/value pairs.
     */
    private static List<NameValuePair> parseQuery(final URI uri)
    {
        List<NameValuePair> result = Collections.emptyList();

        String query = uri.getRawQuery();
        if (query != null && query.length() > 0)
        {
            result = new ArrayList<>();
            fillParams(result, new Scanner(query));
        }

        return result;
    }

    private static void fillParams(List<NameValuePair> params, final Scanner scan)
    {
        scan.useDelimiter("&");

        while (scan.hasNext())
        {
            // Only the first '=' separates name and value, so a value may itself contain '='.
            String[] nameValue = scan.next().split("=", 2);

            if (nameValue.length == 0 || nameValue.length > 2)
            {
                throw new IllegalArgumentException("bad parameter");
            }

            final String name = nameValue[0];
            String value = null;

            if (nameValue.length == 2)
            {
                value = nameValue[1];
            }

            params.add(new NameValuePair(name, value));
        }
    }

    private static String decode(String content, String charset)
    {
        try
        {
            return URLDecoder
                    .decode(content, charset == null ? DEFAULT_ENCODING : charset);
        }
        catch (UnsupportedEncodingException exception)
        {
            throw new IllegalArgumentException(exception);
        }
    }

    private static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * A simple immutable class for representing a name-value pair that might possibly contain a
     * {@code null} value.
     */
    private static class NameValuePair implements Serializable
    {
        private String name = null;
        private String value = null;

        /**
         * Default Constructor taking a name and a value. The value may be null.
         *
         * @param name  The name.
         * @param value The value.
         */
        NameValuePair(final String name, final String value)
        {
            super();
            this.name = name;
            this.value = value;
        }

        /**
         * Returns the name.
         *
         * @return String name The name.
         */
        public String getName()
        {
            return this.name;
        }

        /**
         * Returns the value.
         *
         * @return String value The value.
         */
        public String getValue()
        {
            return this.value;
        }

        /**
         * Get a string representation of this pair.
         *
         * @return A string representation.
         */
        @Override
        public String toString()
        {
            return "name=" + name + ", value=" + value;
        }

        /**
         * Does a comparison based on equals on all members.
         */
        @Override
        public boolean equals(Object object)
        {
            if (this == object)
            {
                return true;
            }
            if (!(object instanceof NameValuePair))
            {
                return false;
            }

            // now we know it's safe to cast
            NameValuePair value = (NameValuePair) object;

            return ((this.name == null) ? (value.name == null) : this.name.equals(value.name))
                    &&
                    ((this.value == null) ? (value.value == null) : this.value.equals(value.value));
        }

        /**
         * Generate HashCode based on all members.
         *
         * @return The hashcode of name and value.
         */
        @Override
        public int hashCode()
        {
            int hash = 0;

            if (this.name != null)
            {
                hash = this.name.hashCode();
            }

            hash = 31 * hash;

            if (this.value != null)
            {
                hash = hash + this.value.hashCode();
            }

            return hash;
        }
    }
}
