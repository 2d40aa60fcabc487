/*
 * Settings screen for a cross-call minute allowance. It shows the remaining balance, keeps
 * edit-text and list summaries in step with their values, and lets the user restart the usage
 * cycle by hand. Configuration lives in the default preferences, while used time is read from the
 * "fastsavedprefs" file. Values are loaded in onCreate and again in onResume. The change listener
 * is registered in onResume and removed in onPause, so edits are handled only while the screen is
 * visible.
 */
package zenlano.androidapps.calltimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import zenlano.androidapps.calltimer.utils.InfoDialog;

import java.util.Locale;

public class CrossCallSettings extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{

    private Context context = null;
    long startTime = 0;
    private SharedPreferences settingsPrefs = null;
    private SharedPreferences usagePrefs = null;
    /**
     * Keys of the edit-text preferences whose text refreshSummaries mirrors as their summary.
     */
    private static String[] balanceKeys = {"beginbalance", "crossfreefrom", "crossfreeto" };
    private long crossUsed = 0;
    private long beginBalance = 0;
    private boolean firstDayRun = false;
    private boolean crossRound = false;
    /**
     * Matches the stored "resettype" value for manual reset; only then does the reset entry act.
     */
    private final int MANUAL_RESET_TYPE = 4;
    private int selectedResetType;
    /**
     * With resetPeriodType, this starts as monthly (type 1, 30 days) and changes only when
     * "resettype" is edited while this screen is open; the reset-day range check uses that type.
     */
    private int resetPeriodDays = 30;
    private int resetPeriodType = 1;

    Preference remainingPref = null;
    Preference resetManuallyPref = null;
    EditTextPreference beginBalancePref = null;
    Preference crossRoundPref = null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        // Writes XML defaults only for keys not yet stored, so the reads below find values.
        PreferenceManager.setDefaultValues(context, R.xml.cross_calls, false);
        addPreferencesFromResource(R.xml.cross_calls);
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        usagePrefs = getActivity().getSharedPreferences("fastsavedprefs", Context.MODE_PRIVATE);

        // The balance is stored as a numeric string counted in minutes, as updateRemainingLabel's
        // conversion shows.
        beginBalance= Long.parseLong(settingsPrefs.getString("beginbalance", "0"));
        crossRound =  settingsPrefs.getBoolean("crossround", false);
        crossUsed = usagePrefs.getLong("crossused", 0);

        firstDayRun = usagePrefs.getBoolean("firstdayrun", false);

        remainingPref =  findPreference("crossremaining");

        resetManuallyPref = findPreference("resetmanually");

        beginBalancePref = (EditTextPreference)findPreference("beginbalance");

        crossRoundPref = findPreference("crossround");
        String lang = Locale.getDefault().getLanguage();
        // Enables the rounding option only for Russian, Ukrainian, English and Spanish; other
        // languages keep the state declared in the XML.
        if(lang != null && ((lang.equals("ru")) || (lang.equals("uk")) || (lang.equals("en")) || (lang.equals("es")))) {
            crossRoundPref.setEnabled(true);
        }

        resetManuallyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference){
                // Read at click time, so a just-changed reset type takes effect.
                selectedResetType = Integer.parseInt(settingsPrefs.getString("resettype", "1"));
                if(selectedResetType == MANUAL_RESET_TYPE) {
                    resetCycle(settingsPrefs, usagePrefs);
                    updateRemainingLabel();
                } else {
                    InfoDialog info = new InfoDialog();
                    Bundle args = new Bundle();
                    args.putString("dialogtitle", (String) getActivity().getText(R.string.app_name));
                    args.putString("dialogmessage", (String) getActivity().getText(R.string.info_manual_reset_first));
                    info.setArguments(args);
                    info.show(getFragmentManager(), "Call Timer");
                }
                return true;
            }
        });

    }

    @Override
    public void onResume(){
        super.onResume();
        refreshSummaries();
        // Re-read because the balance or usage may have changed elsewhere while the screen was
        // paused.
        beginBalance= Long.parseLong(settingsPrefs.getString("beginbalance", "0"));
        crossRound =  settingsPrefs.getBoolean("crossround", false);
        crossUsed = usagePrefs.getLong("crossused", 0);
        updateRemainingLabel();

        // setup listener
        settingsPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    private void updateRemainingLabel() {
        long remainingSec = 0;
        long remainingMin = 0;
        String strRemaining = "";

        // Converts the balance from minutes to milliseconds, subtracts the used milliseconds, then
        // splits the rest. Example: balance 100 with 125000 ms used leaves 5875000 ms, shown as
        // "97 : 55"; seconds are not zero-padded. With rounding on, the title shows balance minus
        // used as one number. A zero balance leaves the title untouched.
        if(beginBalance != 0) {
            remainingSec = ((beginBalance * 60 * 1000) - crossUsed) / 1000 % 60;
            remainingMin = ((beginBalance * 60 * 1000) - crossUsed) / 1000 / 60;
            strRemaining = getText(R.string.pref_cross_balance) + " " + String.valueOf(remainingMin) + " : "
                    + String.valueOf(remainingSec);

            if(crossRound) {
                strRemaining = getText(R.string.pref_cross_balance) + " " + String.valueOf(beginBalance - crossUsed);
            }

            remainingPref.setTitle(strRemaining);
        }
    }

	private void refreshSummaries() {
        // Show each Edit Text preference's value as its summary
        for (int i = 0; i < balanceKeys.length; i++) {
            EditTextPreference editText = (EditTextPreference) findPreference(balanceKeys[i]);
            // Empty text is replaced with "0", so the summary is never blank and later parsing
            // finds a number.
            if (editText.getText() != null){
                if(editText.getText().equalsIgnoreCase("")){
                    editText.setText("0");
                }
                String textValue = editText.getText();
                editText.setSummary(textValue);
            }
        }

        ListPreference resetPref = (ListPreference) findPreference("resettype");
        // A list's summary shows the entry label of the stored value, not the raw value.
        resetPref.setSummary(resetPref.getEntry()); // list summary set existing value of preference

    }

    /**
     * Starts a new cycle: used time goes to zero and "firstdayrun" is set. Both editors commit
     * synchronously before the caller refreshes the label from the updated fields.
     */
    private void resetCycle(SharedPreferences appPrefs, SharedPreferences usagePrefs) {
        crossUsed = 0;
        firstDayRun = true;

        SharedPreferences.Editor appEditor = appPrefs.edit();
        SharedPreferences.Editor usageEditor = usagePrefs.edit();

        usageEditor.putLong("crossused", crossUsed);
        if(beginBalance != 0) {
            appEditor.putString("beginbalance", Long.toString(beginBalance));
        }
        usageEditor.putBoolean("firstdayrun", firstDayRun);

        appEditor.commit();
        usageEditor.commit();

        if(DebugFlags.enabled)
            Log.d("CallTimer", "Running manually reset timer");
    }

    @Override
    public void onPause() {
        super.onPause();
        if(DebugFlags.enabled)
            Log.d("CallTimer", "OnPause was called");

        settingsPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        // Drops the preference and context references so the fragment holds none of them after
        // destruction.
        settingsPrefs = null;
        usagePrefs = null;
        context = null;
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference pref = findPreference(key);

        if(DebugFlags.enabled)
            Log.d("CallTimer", "onSharedPreferenceChanged, key: " + key);

        if (key.equals("resettype")) {
            ListPreference list = (ListPreference) pref;
            String summary = (String) list.getEntry();
            list.setSummary(summary);

            // Matches the English entry labels; with any other label the previous type stays. Only
            // monthly and weekly change the day count.
            if(summary.equals("Monthly"))
                resetPeriodType = 1;
            else if(summary.equals("Weekly"))
                resetPeriodType = 2;
            else if(summary.equals("Daily"))
                resetPeriodType = 3;
            else if(summary.equals("Manual Reset"))
                resetPeriodType = 4;

            if(DebugFlags.enabled)
                Log.d("CallTimer", "Choosed type: " +  resetPeriodType);

            switch (resetPeriodType){
                case 1:
                    resetPeriodDays = 30;
                    break;
                case 2:
                    resetPeriodDays = 7;
                    break;
            }

        } else if (pref instanceof EditTextPreference){
            EditTextPreference textPref = (EditTextPreference) pref;
            if(textPref.getText() != null){
                // setText persists the value, so this callback runs again for the same key with
                // "0".
                if(textPref.getText().equalsIgnoreCase("")){
                    textPref.setText("0");
                }

                String textValue = textPref.getText();

                textPref.setSummary(textValue);

                if(key.equals("beginbalance")) {
                    if(DebugFlags.enabled)
                        Log.d("CallTimer", "BEGIN BALANCE after changed: " +  textValue);

                    beginBalance = Long.parseLong(textValue);
                    updateRemainingLabel();
                }
            }
            // Limits the reset day to the current period: a value above 30 for monthly or above 7
            // for weekly shows a toast and stores "1". For example, 10 on weekly becomes 1. Daily
            // and manual types are not checked.
            if (key.equals("resettimerday")){
                String text = textPref.getText();
                switch (resetPeriodType){
                    case 1:
                        if(Integer.parseInt(text) > 30){
                            Toast.makeText(context, "Number should be in range 1-30. Reset to 1.",
                                    Toast.LENGTH_SHORT).show();
                            textPref.setText("1");
                        }
                        break;
                    case 2:
                        if(Integer.parseInt(text) > 7){
                            Toast.makeText(context, "Number should be in range 1-7. Reset to 1.",
                                    Toast.LENGTH_SHORT).show();
                            textPref.setText("1");
                        }
                        break;
                }
            }
        }
    }
}
