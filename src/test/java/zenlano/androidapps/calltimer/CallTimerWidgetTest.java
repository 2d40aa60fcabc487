package zenlano.androidapps.calltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import zenlano.androidapps.calltimer.utils.PhoneChooserActivity;

@RunWith(RobolectricTestRunner.class)
public class CallTimerWidgetTest {

    /** The contacts the widget reads: Ann with one number, Bob and Dee with two, Cy with none. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(projection);
                c.addRow(new Object[] {"1", "Ann", "1", 9});
                c.addRow(new Object[] {"3", "Cy", "0", 8});
                c.addRow(new Object[] {"2", "Bob", "1", 7});
                c.addRow(new Object[] {"4", "Dee", "1", 6});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            if (args[0].equals("1")) c.addRow(new Object[] {"111"});
            if (args[0].equals("2")) { c.addRow(new Object[] {"222"}); c.addRow(new Object[] {"333"}); }
            if (args[0].equals("4")) { c.addRow(new Object[] {"444"}); c.addRow(new Object[] {"555"}); }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        // JobIntentService keeps one enqueuer per service for the process, holding the first
        // test's JobScheduler; each test gets its own application.
        java.lang.reflect.Field f = android.support.v4.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
        settings = PreferenceManager.getDefaultSharedPreferences(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /**
     * Hands the intent to the one receiver the manifest resolves it to, as Android does, so a
     * missing manifest entry fails the test.
     */
    private void deliver(Intent intent) throws Exception {
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, found.size());
        ((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
    }

    private String pendingService(int jobId) {
        return app.getSystemService(JobScheduler.class).getPendingJob(jobId).getService().getClassName();
    }

    private View widget() {
        CallTimerWidget.UpdatePhoneService svc =
                Robolectric.buildService(CallTimerWidget.UpdatePhoneService.class).create().get();
        svc.onHandleWork(new Intent());
        return svc.buildRemoteViews(app).apply(app, new FrameLayout(app));
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private List<CharSequence> chooserNumbers(View v, int slot) {
        v.findViewById(slot).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(PhoneChooserActivity.class.getName(), chooser.getComponent().getClassName());
        CharSequence[] numbers = chooser.getCharSequenceArrayExtra("phoneNumberList");
        Arrays.sort(numbers);
        return Arrays.asList(numbers);
    }

    @Test
    public void updateShowsDateToggleAndMostCalledContacts() throws Exception {
        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, CallTimerWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
        assertEquals(CallTimerWidget.UpdatePhoneService.class.getName(), pendingService(1002));

        View v = widget();
        assertEquals(DateFormat.format("dd/MM/yyyy", new Date()).toString(), text(v, R.id.widDateText));
        assertEquals(shadowOf(app.getDrawable(R.drawable.btn_check_on_holo_light)).getCreatedFromResId(),
                shadowOf(v.findViewById(R.id.imageButton1).getBackground()).getCreatedFromResId());
        // Cy has no number and takes no slot.
        assertEquals("Ann", text(v, R.id.phoneNumber1));
        assertEquals("Bob", text(v, R.id.phoneNumber2));
        assertEquals("Dee", text(v, R.id.phoneNumber3));
        assertEquals("", text(v, R.id.phoneNumber4));

        v.findViewById(R.id.phoneNumber1).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.fromParts("tel", "111", null), call.getData());

        // Each contact with several numbers opens the chooser with its own numbers.
        assertEquals(Arrays.asList("222", "333"), chooserNumbers(v, R.id.phoneNumber2));
        assertEquals(Arrays.asList("444", "555"), chooserNumbers(v, R.id.phoneNumber3));
    }

    @Test
    public void toggleSwitchesTimerAndCallReceivers() throws Exception {
        settings.edit().putBoolean("incomingcall", true).commit();
        PackageManager pm = app.getPackageManager();
        ComponentName out = new ComponentName(app, OutEventGen.class);
        ComponentName incoming = new ComponentName(app, IncomingReceiver.class);

        widget().findViewById(R.id.imageButton1).performClick();
        Intent click = shadowOf(app).getBroadcastIntents().get(0);
        deliver(click);
        assertEquals(CallTimerWidget.WidgetInterfaceService.class.getName(), pendingService(1003));
        Robolectric.buildService(CallTimerWidget.WidgetInterfaceService.class).create().get().onHandleWork(new Intent());
        assertFalse(settings.getBoolean("startstop", true));
        assertFalse(settings.getBoolean("incomingcall", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(out));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(incoming));
        Intent changed = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("zenlano.androidapps.calltimer.action.changestate", changed.getAction());
        assertEquals(CallTimerWidget.class.getName(), changed.getComponent().getClassName());
        assertEquals(shadowOf(app.getDrawable(R.drawable.btn_check_on_disabled_holo_light)).getCreatedFromResId(),
                shadowOf(widget().findViewById(R.id.imageButton1).getBackground()).getCreatedFromResId());

        // Switching back on restores incoming-call timing, since it was on before.
        Robolectric.buildService(CallTimerWidget.WidgetInterfaceService.class).create().get().onHandleWork(new Intent());
        assertTrue(settings.getBoolean("startstop", false));
        assertTrue(settings.getBoolean("incomingcall", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(out));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(incoming));
    }
}
