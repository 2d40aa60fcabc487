/*
 * Runs the same usage reset as TotalUpdateJobIntent through WakefulService's processIntent hook.
 * Each run reloads the settings from the default preferences and the stored usage from
 * "fastsavedprefs". When cross-call counting or the summary count is on, it checks whether today
 * is a reset day for the configured type. On a reset day, resetUsage sets "crossused" to 0.
 */
package zenlano.androidapps.calltimer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import zenlano.androidapps.calltimer.utils.WakefulService;

import java.util.Calendar;

public class TotalUpdateService extends WakefulService {

	private boolean crossCalls = false;
	private long beginBalance = 0;
	private int resetDay = 1;
	private long crossUsed = 0;
	private boolean countSummary = false;
    
    /**
     * These values match the integer parsed from "resettype"; typeCustom has no case in the
     * switch, so a custom type never resets.
     */
    private final int typeMonthly = 1;
    private final int typeWeekly = 2;
    private final int typeDaily = 3;
    private final int typeCustom = 4;
    private int resetType = typeDaily;
    
	public TotalUpdateService() {
		// The label string is passed to the WakefulService constructor.
		super("Total used update task");
	}

	@Override
	protected void processIntent(Intent intent) {
        if (DebugFlags.enabled)
		    Log.d("CallTimer", "Running update total used service at: " +
                System.currentTimeMillis());
		SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());

		SharedPreferences fastSavedPrefs = getSharedPreferences(
                "fastsavedprefs", Context.MODE_PRIVATE);

		crossCalls = settings.getBoolean("crosscalls", false);
		countSummary = settings.getBoolean("countsummary", false);
		// A non-numeric stored balance makes parseLong throw NumberFormatException.
		beginBalance = Long.parseLong(
                settings.getString("beginbalance", "0")
        );

		// The fallback "1" makes an unset reset type monthly, even though the field starts as
		// daily.
		resetType = Integer.parseInt(
                settings.getString("resettype", "1")
        );
		resetDay = Integer.parseInt(
                settings.getString("resettimerday",
                        "1")
        );

		// Loaded from the fast preferences; a reset only sets it to 0 and saves it.
		crossUsed = fastSavedPrefs.getLong("crossused", 0);

		// If neither cross-call counting nor the summary count is enabled, stored usage is left as
		// it is.
		if ( (crossCalls) || (countSummary) ) {
            boolean needresetusage = false;
            // Weekly resets on any run that falls on a Sunday; monthly resets when the day of
            // month equals resetDay, or on the last day of a month shorter than resetDay.
            switch ( resetType ) {
                // Daily needs no date check, so every run resets.
                case typeDaily:
                    needresetusage = true;
                    break;
                case typeWeekly:
                    Calendar c = Calendar.getInstance();
                    if ( c.get(Calendar.DAY_OF_WEEK) ==
                            Calendar.SUNDAY) {
                        needresetusage = true;
                    }
                    break;
                case typeMonthly:
                    Calendar c1 = Calendar.getInstance();
                    if ( c1.get(Calendar.DAY_OF_MONTH) ==
                            Math.min(resetDay, c1.getActualMaximum(Calendar.DAY_OF_MONTH)) ) {
                        needresetusage = true;
                    }
                    break;
            }

            if ( needresetusage ) {
                resetUsage(settings, fastSavedPrefs, false);
                if (DebugFlags.enabled) {
                    switch ( resetType ) {
                        case typeDaily:
                            Log.d("CallTimer", "Daily run");
                            break;
                        case typeWeekly:
                            Log.d("CallTimer", "Running weekly reset");
                            break;
                        case typeMonthly:
                            Log.d("CallTimer", "Running monthly reset");
                            break;
                    }
                }
            }
		}

	}

	/**
	 * Sets the stored "crossused" value to 0. With atInstall false, it rewrites a non-zero begin
	 * balance; with true, it stores the "atinstall" flag. The Boolean is unboxed, so passing null
	 * would throw.
	 */
	private void resetUsage ( SharedPreferences settings,
                              SharedPreferences fastSavedPrefs,
                              Boolean atInstall ) {
		SharedPreferences.Editor editor = settings.edit();
		SharedPreferences.Editor sEditor = fastSavedPrefs.edit();
		crossUsed = 0;
		sEditor.putLong("crossused", crossUsed);

		if ( !atInstall ) {
            if ( beginBalance != 0)
                editor.putString("beginbalance", Long.toString(beginBalance));
        }
		if ( atInstall ) {
			sEditor.putBoolean("atinstall", atInstall);
		}
		editor.commit();
		sEditor.commit();
	}

}
