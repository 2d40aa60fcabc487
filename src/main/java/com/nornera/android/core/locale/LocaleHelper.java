package com.nornera.android.core.locale;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper methods to handle locales
 * @hide
 */
public final class LocaleHelper
{

	private LocaleHelper()
	{
	}

	/**
	 * Insert the given locale to the json object
	 * @param locale the locale
	 * @param jo the object
	 * @throws JSONException
	 */
	public static void putLocale(Locale locale, JSONObject jo) throws JSONException
	{
		jo.put("locale", localeToString(locale));
	}

	/**
	 * Convert a locale to string format, similar to http-content language
	 * @param locale the locale to print
	 * @return the locale in string format
	 */
	public static String localeToString(Locale locale)
	{
		// Language and country are joined by '-' only when a country is present, e.g. "pt-BR" or
		// "en".
		return locale.getLanguage() + (TextUtils.isEmpty(locale.getCountry()) ? "" : "-") + locale.getCountry();
	}

	/**
	 * Build the locale from string created with {@link #localeToString(java.util.Locale)}
	 * @param locale the string locale
	 * @return a locale
	 */
	public static Locale localeFromString(String locale)
	{
		Locale loc;
		// Only the first '-' splits the string, so "zh-Hant-TW" gives language "zh" and country
		// "Hant-TW". This undoes localeToString.
		if (locale.contains("-"))
		{
			final String[] split = locale.split("-", 2);
			loc = new Locale(split[0], split[1]);
		}
		else
		{
			loc = new Locale(locale);
		}
		return loc;
	}
}
