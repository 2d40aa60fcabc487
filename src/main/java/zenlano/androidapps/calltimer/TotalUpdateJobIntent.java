/*
 * Resets the counted usage on a schedule as a JobIntentService. enqueueUpdate, called by
 * TotalUpdateReceiver, queues the work under job id 1000. onHandleWork reloads every setting on
 * each run. When cross-call counting or the summary count is on, the reset type decides whether
 * this run resets usage. resetUsage then sets "crossused" in the "fastsavedprefs" file to 0.
 */
package zenlano.androidapps.calltimer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import java.util.Calendar;

public class TotalUpdateJobIntent extends JobIntentService {

    /**
     * JobIntentService requires the same job id on every enqueue for one service class.
     */
    static void enqueueUpdate(Context context, Intent intent) {
        enqueueWork(context, TotalUpdateJobIntent.class,
                1000, intent);
    }

	private boolean crossCalls = false;
	private long beginBalance = 0;
	private int resetDay = 1;
	private long crossUsed = 0;
	private boolean countSummary = false;

    /**
     * These values match the integer parsed from the "resettype" preference; typeCustom has no
     * case below, so a custom type never resets here.
     */
    private final int typeMonthly = 1;
    private final int typeWeekly = 2;
    private final int typeDaily = 3;
    private final int typeCustom = 4;
    private int resetType = typeDaily;

	/**
	 * Sets crossUsed and the stored "crossused" value to 0. When atInstall is false, it writes
	 * back the non-zero begin balance read in onHandleWork; when it is true, it stores the
	 * "atinstall" flag instead. commit writes each file synchronously.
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

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d("CallTimer", "Running update total JOB Intent used service at: " +
                System.currentTimeMillis());
        SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());

        SharedPreferences fastSavedPrefs = getSharedPreferences(
                "fastsavedprefs", Context.MODE_PRIVATE);

        crossCalls = settings.getBoolean("crosscalls", false);
        countSummary = settings.getBoolean("countsummary", false);
        // parseLong throws NumberFormatException if the stored string is not a whole number.
        beginBalance = Long.parseLong(
                settings.getString("beginbalance", "0")
        );

        // The fallback "1" means monthly when the preference is unset, regardless of the field's
        // daily initial value.
        resetType = Integer.parseInt(
                settings.getString("resettype", "1")
        );
        resetDay = Integer.parseInt(
                settings.getString("resettimerday",
                        "1")
        );

        crossUsed = fastSavedPrefs.getLong("crossused", 0);

        // Without cross-call counting or the summary count, no reset happens.
        if ( (crossCalls) || (countSummary) ) {
            boolean needresetusage = false;
            // Daily resets on every run. Weekly resets on any run that falls on a Sunday in the
            // default calendar. Monthly clamps resetDay to the month's length, so resetDay 31 in a
            // 28-day February resets on the 28th.
            switch ( resetType ) {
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
}
