/*
 * Reads boolean switches from the app's default shared preferences. A per-setting default is
 * returned when no context is given, the preferences are unavailable or the key was never stored.
 */
package zenlano.androidapps.calltimer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {
	
	public static boolean isIncomingCallEnabled(Context appContext) {
		return PreferenceUtils.getBooleanPreference(appContext, "incomingcall", false);
	}
	
	public static boolean isStartStopEnabled(Context appContext) {
		// Unlike "incomingcall", which defaults to off, "startstop" defaults to on.
		return PreferenceUtils.getBooleanPreference(appContext, "startstop", true);
	}
	
	private static boolean getBooleanPreference(Context appContext, String name, boolean def) {
		if (appContext == null) return def;
			
		final SharedPreferences sharedPref = 
				PreferenceManager.getDefaultSharedPreferences(appContext);
		if (sharedPref == null) return def;
		
		return sharedPref.getBoolean(name, def);
	}
}
