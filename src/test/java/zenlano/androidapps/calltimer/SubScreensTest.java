package zenlano.androidapps.calltimer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static zenlano.androidapps.calltimer.SettingsScreenTest.click;
import static zenlano.androidapps.calltimer.SettingsScreenTest.dialog;
import static zenlano.androidapps.calltimer.SettingsScreenTest.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import zenlano.androidapps.calltimer.data.IncludeMaskAdapter;

/** The prepaid balance and include-mode screens, reached from the settings, and the list routes. */
@RunWith(RobolectricTestRunner.class)
public class SubScreensTest {

    private Context app;
    private SharedPreferences prefs;
    private SharedPreferences fast;
    private SettingsActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        fast = app.getSharedPreferences("fastsavedprefs", Context.MODE_PRIVATE);
        // Not the first run, so no permission requests come in between.
        fast.edit().putBoolean("firstapprun", true).commit();
    }

    private static Preference byFragment(PreferenceGroup group, String name) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (name.equals(p.getFragment())) return p;
            if (p instanceof PreferenceGroup) {
                Preference found = byFragment((PreferenceGroup) p, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private PreferenceFragment open(Class<?> subScreen) {
        activity = SettingsScreenTest.start();
        PreferenceFragment settings = screen(activity);
        click(settings, byFragment(settings.getPreferenceScreen(), subScreen.getName()));
        PreferenceFragment shown = screen(activity);
        assertTrue(subScreen.isInstance(shown));
        return shown;
    }

    @Test
    public void balanceScreenShowsWhatRemainsAndBackReturns() {
        prefs.edit().putString("beginbalance", "10").commit();
        fast.edit().putLong("crossused", 90000).commit();
        PreferenceFragment f = open(CrossCallSettings.class);
        assertEquals("Balance: 8 : 30", f.findPreference("crossremaining").getTitle().toString());
        ((EditTextPreference) f.findPreference("beginbalance")).setText("20");
        assertEquals("Balance: 18 : 30", f.findPreference("crossremaining").getTitle().toString());
        // What Back does on a device (Robolectric's onBackPressed only finishes).
        activity.getFragmentManager().popBackStackImmediate();
        assertTrue(screen(activity) instanceof PrefsFragment);
    }

    @Test
    public void manualResetWorksOnlyWithManualType() {
        prefs.edit().putString("beginbalance", "10").commit();
        fast.edit().putLong("crossused", 90000).commit();
        PreferenceFragment f = open(CrossCallSettings.class);
        Preference reset = f.findPreference("resetmanually");
        click(f, reset);
        AlertDialog info = dialog(activity, "Call Timer");
        assertEquals(app.getString(R.string.info_manual_reset_first),
                ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        assertEquals(90000, fast.getLong("crossused", 0));

        ((ListPreference) f.findPreference("resettype")).setValue("4");
        click(f, reset);
        assertEquals(0, fast.getLong("crossused", -1));
        assertTrue(fast.getBoolean("firstdayrun", false));
        assertEquals("Balance: 10 : 0", f.findPreference("crossremaining").getTitle().toString());
    }

    @Test
    public void resetDayIsBoundedByTheChosenType() {
        PreferenceFragment f = open(CrossCallSettings.class);
        ListPreference type = (ListPreference) f.findPreference("resettype");
        EditTextPreference day = (EditTextPreference) f.findPreference("resettimerday");
        type.setValue("2");
        assertEquals("Weekly", type.getSummary());
        day.setText("9");
        assertEquals("1", prefs.getString("resettimerday", null));
        type.setValue("1");
        day.setText("9");
        assertEquals("9", prefs.getString("resettimerday", null));
        day.setText("31");
        assertEquals("1", prefs.getString("resettimerday", null));
    }

    @Test
    public void includeModeAsksTheRoleAndUnchecksWhenRefused() {
        RoleManager roles = app.getSystemService(RoleManager.class);
        shadowOf(roles).addAvailableRole(RoleManager.ROLE_CALL_REDIRECTION);
        PreferenceFragment f = open(SpecificSettings.class);
        CheckBoxPreference include = (CheckBoxPreference) f.findPreference("speccontactwchar");
        click(f, include);
        ShadowActivity sa = shadowOf(activity);
        ShadowActivity.IntentForResult role = sa.getNextStartedActivityForResult();
        assertEquals(1113, role.requestCode);
        sa.clearNextStartedActivities();
        sa.receiveResult(role.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(include.isChecked());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, sa.getNextStartedActivity().getAction());
    }

    @Test
    public void incomingSwitchTurnsTimingOfIncomingCallsInIncludeModeOnAndOff() {
        IncludeMaskAdapter include = new IncludeMaskAdapter(app);
        include.open();
        include.insertWildChar("+1-555");
        include.close();
        prefs.edit().putBoolean("speccontactwchar", true).commit();
        PreferenceFragment f = open(SpecificSettings.class);
        Preference incoming = f.findPreference(FeatureKeys.specificIncomingKey);
        Intent ringing = new Intent(app, IncomingContactFilter.class).putExtra("sendPhoneNumber", "+15551234");
        ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        system.clearStartedServices();

        click(f, incoming);
        CallTimingRulesTest.runFilter(IncomingContactFilter.class, ringing);
        assertEquals(6, system.getNextStartedService().getIntExtra("ACTION_NAME", 0));
        CallTimingRulesTest.runFilter(IncomingContactFilter.class,
                new Intent(app, IncomingContactFilter.class).putExtra("sendPhoneNumber", "+442071234567"));
        assertNull(system.getNextStartedService());

        click(f, incoming);
        CallTimingRulesTest.runFilter(IncomingContactFilter.class, ringing);
        assertNull(system.getNextStartedService());
    }

    @Test
    public void listRoutesOpenTheNumberListScreens() {
        PreferenceFragment specific = open(SpecificSettings.class);
        click(specific, specific.getPreferenceScreen().getPreference(1));
        assertEquals("zenlano.androidapps.calltimer.IncludePrefixActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // What Back does on a device (Robolectric's onBackPressed only finishes).
        activity.getFragmentManager().popBackStackImmediate();
        PreferenceFragment settings = screen(activity);
        click(settings, settings.findPreference("maintainwildchar"));
        assertEquals("zenlano.androidapps.calltimer.ExcludePrefixActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(settings, settings.findPreference("maintainspecificcontact"));
        assertEquals("zenlano.androidapps.calltimer.SpecificExcludeActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
