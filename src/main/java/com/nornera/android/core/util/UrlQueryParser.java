/*
 * Parses URL query strings into a map, turning repeated keys, "[]"-suffixed keys and
 * comma-separated values into lists, and fills "[name]" placeholders in templates. splitParams
 * breaks the raw, still-encoded query on "&" and "="; parseQuery then decodes each key and value
 * and merges them into the result.
 */
package com.nornera.android.core.util;

import com.nornera.android.core.internal.TemplateFormatter;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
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

public final class UrlQueryParser {
  private static final String PARAM_SEPARATOR = "&";
  private static final String KEY_VALUE_SEPARATOR = "=";
  private static final String ARRAY_SUFFIX = "[]";
  private static final String LIST_SEPARATOR = ",";

  private UrlQueryParser() {}

  static HashMap<String, Object> parseUri(String url) throws URISyntaxException {
    return parseQuery(new URI(url));
  }

  public static HashMap<String, Object> parseQueryString(String queryString) {
    // Prefixing "localhost?" lets URI parse the text as a query; invalid syntax makes URI.create
    // throw IllegalArgumentException.
    return parseQuery(URI.create(("localhost" + '?' + queryString)));
  }

  public static HashMap<String, Object> parseQuery(URI uri) {
    HashMap<String, Object> params = new HashMap();
    Iterator iterator = splitParams(uri).iterator();

    while(true) {
      while(iterator.hasNext()) {
        UrlQueryParser.QueryParameter qparam = (UrlQueryParser.QueryParameter)iterator.next();
        // The key is decoded before the suffix check, so an encoded "%5B%5D" also counts as the
        // "[]" suffix.
        String key = urlDecode(qparam.getName(), "UTF-8");
        String value = qparam.getValue();
        if (value == null) {
          // Only a parameter with no "=" reaches this branch, and it is stored as "" with its key
          // left unstripped. "a=" has an empty, non-null value and goes to the last branch.
          params.put(key, "");
        } else if (value.contains(",")) {
          if (key.endsWith("[]")) {
            key = key.substring(0, key.length() - "[]".length());
          }
          ArrayList splittedValues = new ArrayList();
          Object existingValue = params.get(key);
          if (existingValue instanceof List) {
            splittedValues.addAll((List)existingValue);
          } else if (existingValue != null) {
            splittedValues.add(existingValue);
          }
          // split drops trailing empty pieces. For example, "tags=a,b,&tags=c" gives tags → [a, b]
          // on the first pair and [a, b, c] on the second.
          String[] splittedStr = value.split(",");
          int length = splittedStr.length;

          for(int index = 0; index < length; ++index) {
            String splitted = splittedStr[index];
            splittedValues.add(urlDecode(splitted, "UTF-8"));
          }

          params.put(key, splittedValues);
        } else {
          boolean hadSuffix = false;
          if (key.endsWith("[]")) {
            hadSuffix = true;
            key = key.substring(0, key.length() - "[]".length());
          }

          Object discoveredValue = params.get(key);
          // A repeated key turns into a list: "x=1&x=2" yields x → ["1", "2"].
          if (discoveredValue != null) {
            if (discoveredValue instanceof List) {
              ((List)discoveredValue).add(urlDecode(value, "UTF-8"));
            } else {
              ArrayList multipleParams = new ArrayList();
              // A String existing value is turned into a two-element list with the new value
              // appended.
              multipleParams.add((String)discoveredValue);
              multipleParams.add(urlDecode(value, "UTF-8"));
              params.put(key, multipleParams);
            }
          } else if (hadSuffix) {
            // The "[]" suffix forces a list even for one value: "x[]=1" yields x → ["1"].
            ArrayList arrayParams = new ArrayList();
            arrayParams.add(urlDecode(value, "UTF-8"));
            params.put(key, arrayParams);
          } else {
            params.put(key, urlDecode(value, "UTF-8"));
          }
        }
      }

      return params;
    }
  }

  public static String formatTemplate(String url, Map<String, Object> params) throws UnsupportedEncodingException {
    if(params == null) {
      // A null map becomes an empty one, so TemplateFormatter always receives a map.
      params = new HashMap();
    }

    return TemplateFormatter.addQueryParams(url, params);
  }

  public static String replacePlaceholders(String template, Map<String, Object> values) {
    Iterator iterator = values.keySet().iterator();

    while(iterator.hasNext()) {
      String replace = (String)iterator.next();
      // Matching is case-insensitive, and the key and value are quoted, so regex characters in the
      // key and "$" or "\" in the value are taken literally. For example, "/u/[ID]" with {id: 7}
      // gives "/u/7". A null value throws NullPointerException.
      template = template.replaceAll("(?i)\\[" + Pattern.quote(replace) + "\\]",
              Matcher.quoteReplacement(values.get(replace).toString()));
    }

    return template;
  }

  private static List<UrlQueryParser.QueryParameter> splitParams(URI link) {
    List params = Collections.emptyList();
    // getRawQuery keeps percent-escapes, so an encoded "&" or "=" inside a value does not split
    // it. A null or empty query gives an immutable empty list.
    String query = link.getRawQuery();
    if(query != null && query.length() > 0) {
      params = new ArrayList();
      Scanner scanner = new Scanner(query);
      addParams((List)params, scanner);
    }

    return (List)params;
  }

  private static void addParams(List<UrlQueryParser.QueryParameter> params, Scanner queryScanner) {
    queryScanner.useDelimiter("&");

    while(queryScanner.hasNext()) {
      String rawParam = queryScanner.next();
      // The limit of 2 keeps any later "=" in the value: "a=b=c" gives name "a" and value "b=c".
      String[] paramParts = rawParam.split("=", 2);
      String name;
      String value;
      switch(paramParts.length) {
        case 1:
          name = paramParts[0];
          value = null;
          break;
        case 2:
          name = paramParts[0];
          value = paramParts[1];
          break;
        default:
          throw new IllegalArgumentException("bad parameter");
      }

      params.add(new UrlQueryParser.QueryParameter(name, value));
    }

  }

  private static String urlDecode(String s, String charset) {
    try {
      if(charset == null) {
        charset = "UTF-8";
      }

      // URLDecoder turns "+" into a space and throws IllegalArgumentException on a malformed "%"
      // escape.
      return URLDecoder.decode(s, charset);
    } catch (UnsupportedEncodingException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Name/value pair, equal to another pair when both the name and the value match, with nulls
   * equal to nulls.
   */
  private static class QueryParameter implements Serializable {
    private String name = null;
    private String value = null;

    QueryParameter(String name, String value) {
      this.name = name;
      this.value = value;
    }

    public String getName() {
      return this.name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getValue() {
      return this.value;
    }

    public void setValue(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("name=").append(this.name);
      sb.append(", value=").append(this.value);
      return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
      if(this == o) {
        return true;
      } else if(!(o instanceof UrlQueryParser.QueryParameter)) {
        return false;
      } else {
        UrlQueryParser.QueryParameter that = (UrlQueryParser.QueryParameter)o;
        if(this.name != null) {
          if(!this.name.equals(that.name)) {
            return false;
          }
        } else if(that.name != null) {
          return false;
        }

        if(this.value != null) {
          if(!this.value.equals(that.value)) {
            return false;
          }
        } else if(that.value != null) {
          return false;
        }

        return true;
      }
    }

    @Override
    public int hashCode() {
      int hash = this.name != null?this.name.hashCode():0;
      hash = hash * 31 + (this.value != null?this.value.hashCode():0);
      return hash;
    }
  }
}
