package zenlano.androidapps.calltimer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zenlano.androidapps.calltimer.ads.MonitorStateReceiver;

/** The call monitor, once switched on, opens the after-call summary only for answered calls that rang. */
@RunWith(RobolectricTestRunner.class)
public class MonitorStateReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, MonitorStateReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("beginbalance", "100").commit();
        app.getSharedPreferences("fastsavedprefs", Context.MODE_PRIVATE).edit().putLong("crossused", 90000).commit();
        // The phone is idle before each call, whatever earlier broadcasts left behind.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        shadowOf(app).clearNextStartedActivities();
    }

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answeredIncomingCallOpensTheSummaryWithTheBalance() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        Intent summary = shadowOf(app).getNextStartedActivity();
        assertEquals("zenlano.androidapps.calltimer.SumMedActivity", summary.getComponent().getClassName());
        assertEquals("5551234", summary.getStringExtra("phonenumber"));
        assertEquals(100, summary.getLongExtra("total", 0));
        assertEquals(98, summary.getLongExtra("currentbl", 0));
    }

    @Test
    public void missedAndOutgoingCallsOpenNothing() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
