package zenlano.androidapps.calltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import zenlano.androidapps.calltimer.utils.TransitDLActivity;

@RunWith(RobolectricTestRunner.class)
public class TransitDLActivityTest {

    @Test
    public void turnsPreciseModeOnAndAsksToBecomeDefaultDialer() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<TransitDLActivity> ac = Robolectric.buildActivity(TransitDLActivity.class).setup();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("precisemode", false));
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, ask.getAction());
        assertEquals(app.getPackageName(),
                ask.getStringExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME));
        assertTrue(ac.get().isFinishing());
    }
}
