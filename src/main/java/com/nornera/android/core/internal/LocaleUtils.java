/*
 * Converts between Locale and a language-hyphen-country string, and writes that string under a
 * "locale" key.
 */
package com.nornera.android.core.internal;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocaleUtils
{
  private static final String SEPARATOR = "-";

  private LocaleUtils(){}

  public static void putLocale(Locale locale, JSONObject obj) throws JSONException
  {
    obj.put("locale", formatLocale(locale));
  }

  public static String formatLocale(Locale locale)
  {
    // Locale("en","US") becomes "en-US". A locale with no country becomes just "en".
    return locale.getLanguage() + (TextUtils.isEmpty(locale.getCountry())? "" : SEPARATOR) + locale.getCountry();
  }

  /**
   * Splits at the first hyphen only, so "en-US" gives language en and country US. A null input
   * throws NullPointerException.
   */
  public static Locale parseLocale(String in)
  {
    if(in.contains(SEPARATOR))
    {
      String[] parts = in.split(SEPARATOR, 2);
      return new Locale(parts[0], parts[1]);
    }
    else
    {
      return new Locale(in);
    }
  }
}
