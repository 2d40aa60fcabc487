package zenlano.androidapps.calltimer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import zenlano.androidapps.calltimer.ads.MonitorStateReceiver;
import zenlano.androidapps.calltimer.intermod.CallStateHolder;
import zenlano.androidapps.calltimer.utils.BeginBalanceDialog;
import zenlano.androidapps.calltimer.utils.IgnoreOptDl;
import zenlano.androidapps.calltimer.utils.PrivacyDialog;

/** The settings screen as the launcher shows it: where each change goes, its dialogs, the first run. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        DebugFlags.enabled = false;
    }

    static SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    static PreferenceFragment screen(Activity activity) {
        activity.getFragmentManager().executePendingTransactions();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps a preference in the list. */
    static void click(PreferenceFragment fragment, Preference pref) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("not on screen: " + pref);
    }

    static AlertDialog dialog(Activity activity, String tag) {
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return (AlertDialog) fragment.getDialog();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private int state(Class<?> component) {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, component));
    }

    @Test
    public void timerAndIncomingSwitchesReachReceiversStateAndWidget() {
        prefs.edit().putBoolean("widget_is_enable", true).commit();
        SettingsActivity activity = start();
        PreferenceFragment f = screen(activity);
        CheckBoxPreference incoming = (CheckBoxPreference) f.findPreference("incomingcall");
        CheckBoxPreference timer = (CheckBoxPreference) f.findPreference("startstop");

        click(f, incoming);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(IncomingReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(MonitorStateReceiver.class));
        assertTrue(CallStateHolder.getInstance().getIncomingEnabled());

        // Stopping the timer switches incoming timing off and keeps it as the backup...
        click(f, timer);
        assertFalse(CallStateHolder.getInstance().getTimerEnabled());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(OutEventGen.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(IncomingReceiver.class));
        assertFalse(incoming.isChecked());
        assertTrue(prefs.getBoolean(FeatureKeys.INCOMING_CALL_BACKUP, false));
        Intent widget = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("zenlano.androidapps.calltimer.action.changestate", widget.getAction());
        assertEquals(CallTimerWidget.class.getName(), widget.getComponent().getClassName());

        // ...which starting it again brings back.
        click(f, timer);
        assertTrue(CallStateHolder.getInstance().getTimerEnabled());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(OutEventGen.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(IncomingReceiver.class));
        assertTrue(incoming.isChecked());
        assertTrue(CallStateHolder.getInstance().getIncomingEnabled());
    }

    @Test
    public void incomingToggleAfterStopAndStartWithIncomingOffIsNotSwallowed() {
        SettingsActivity activity = start();
        PreferenceFragment f = screen(activity);
        Preference timer = f.findPreference("startstop");
        click(f, timer);
        click(f, timer);
        click(f, f.findPreference("incomingcall"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(IncomingReceiver.class));
        assertTrue(CallStateHolder.getInstance().getIncomingEnabled());
    }

    @Test
    public void incomingLimitIsGreyedOutInJapanOnly() {
        assertTrue(screen(start()).findPreference("incomingcall").isEnabled());
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("jp");
        assertFalse(screen(start()).findPreference("incomingcall").isEnabled());
    }

    @Test
    public void debugSwitchTurnsLoggingOn() {
        PreferenceFragment f = screen(start());
        click(f, f.findPreference("enabledebug"));
        assertTrue(DebugFlags.enabled);
    }

    @Test
    public void debugReportEndsInEmailChooser() {
        SettingsActivity activity = start();
        PreferenceFragment f = screen(activity);
        click(f, f.findPreference("senddebug"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String report = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(report, report.contains("startstop : true"));
        assertTrue(report, report.contains("Manutacturer: " + android.os.Build.MANUFACTURER));
        assertTrue(report, report.contains("===== END OF CLIENT INFO ====="));
    }

    @Test
    public void shareSendsThePlayLinkBySms() {
        SettingsActivity activity = start();
        PreferenceFragment f = screen(activity);
        click(f, f.findPreference(FeatureKeys.SHARE_APP));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms", sms.getData().getScheme());
        assertEquals("https://play.google.com/store/apps/details?id=zenlano.androidapps.calltimer",
                sms.getStringExtra("sms_body"));
    }

    @Test
    public void privacyPolicyShowsTheHtmlText() {
        SettingsActivity activity = start();
        PreferenceFragment f = screen(activity);
        click(f, f.findPreference("privacypolicy"));
        AlertDialog d = dialog(activity, "Call Timer");
        assertTrue(activity.getFragmentManager().findFragmentByTag("Call Timer") instanceof PrivacyDialog);
        String text = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.startsWith("Privacy policy"));
        assertFalse(text, text.contains("<b>"));
    }

    @Test
    public void usageSummaryAsksTheBeginBalanceAndShowsIt() {
        SettingsActivity activity = start();
        PreferenceFragment f = screen(activity);
        Preference summary = f.findPreference("countsummary");
        click(f, summary);
        AlertDialog d = dialog(activity, "BeginBalanceDialog");
        find(d.getWindow().getDecorView(), EditText.class).setText("30");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30", prefs.getString("beginbalance", null));
        assertTrue(String.valueOf(summary.getSummary()),
                summary.getSummary().toString().endsWith(app.getString(R.string.pref_cross_balance) + " 30 : 0"));
    }

    /** Stands in for the contacts provider's groups table. */
    public static class Groups extends ContentProvider {
        static final List<String> titles = new ArrayList<>();
        @Override public boolean onCreate() { titles.clear(); return true; }
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Groups._ID});
            for (int i = 0; i < titles.size(); i++) {
                boolean byId = uri.getPathSegments().size() > 1;
                if (byId ? ContentUris.parseId(uri) == i + 1 : titles.get(i).equals(args[0])) c.addRow(new Object[]{i + 1});
            }
            return c;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            titles.add(values.getAsString(ContactsContract.Groups.TITLE));
            return ContentUris.withAppendedId(uri, titles.size());
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void excludeGroupIsCreatedOnceAndRemembered() {
        Robolectric.setupContentProvider(Groups.class, ContactsContract.AUTHORITY);
        SettingsActivity activity = start();
        PreferenceFragment f = screen(activity);
        Preference exclude = f.findPreference("excludegroup");
        click(f, exclude);
        click(f, exclude);
        click(f, exclude);
        assertEquals(1, Groups.titles.size());
        assertEquals(app.getString(R.string.group_call_timer_excluded), Groups.titles.get(0));
        assertEquals(1L, prefs.getLong("excludedGroupId", 0));
        CheckBoxPreference reopened = (CheckBoxPreference) screen(start()).findPreference("excludegroup");
        assertTrue(reopened.isChecked());
    }

    @Test
    public void firstRunSchedulesDailyResetThenAsksPermissionsRoleAndBattery() {
        SettingsActivity activity = start();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TotalUpdateReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(TotalUpdateReceiver.totalUpdateAction, fired.getStringExtra(TotalUpdateReceiver.totalUpdateAction));
        assertTrue(app.getSharedPreferences("fastsavedprefs", 0).getBoolean("firstapprun", false));

        shadowOf(app.getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_CALL_REDIRECTION);
        ShadowActivity sa = shadowOf(activity);
        String[][] asked = {
                {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE},
                {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                {Manifest.permission.ANSWER_PHONE_CALLS}};
        int[] codes = {5, 4, 3, 6};
        for (int i = 0; i < codes.length; i++) {
            ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult();
            assertEquals(codes[i], r.requestCode);
            assertArrayEquals(asked[i], r.intent.getStringArrayExtra(NAMES));
            sa.receiveResult(r.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(NAMES, asked[i]).putExtra(RESULTS, new int[asked[i].length]));
        }
        ShadowActivity.IntentForResult role = sa.getNextStartedActivityForResult();
        assertEquals(1200, role.requestCode);
        sa.receiveResult(role.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentByTag("Call Timer Ignore opt") instanceof IgnoreOptDl);
        sa.clearNextStartedActivities();
        dialog(activity, "Call Timer Ignore opt").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent battery = sa.getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:zenlano.androidapps.calltimer", battery.getDataString());
    }
}
