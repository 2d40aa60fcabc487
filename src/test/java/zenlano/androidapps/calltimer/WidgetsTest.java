package zenlano.androidapps.calltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import zenlano.androidapps.calltimer.utils.PhoneChooserActivity;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Hands the intent to the receiver the manifest resolves it to, as Android does; the build's
     * test_config.properties names no manifest, so Robolectric registers no manifest receivers.
     */
    private void deliver(Intent intent) throws Exception {
        List<ResolveInfo> found = ctx.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, found.size());
        ((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).newInstance()).onReceive(ctx, intent);
    }

    private String usedTimeShown() {
        View v = UsedTimeWidget.buildRemoteViews(ctx).apply(ctx, new FrameLayout(ctx));
        return ((TextView) v.findViewById(R.id.usedTime)).getText().toString();
    }

    @Test
    public void usedTimeChangedRefreshesTheUsedTimeWidget() throws Exception {
        ctx.getSharedPreferences("fastsavedprefs", Context.MODE_PRIVATE).edit()
                .putLong("crossused", 61000).commit();
        deliver(new Intent("zenlano.androidapps.calltimer.action.usedtimechanged")
                .setComponent(new ComponentName(ctx, UsedTimeWidget.class)));
        assertEquals(UsedTimeWidget.UpdateUsedTimeService.class.getName(),
                ctx.getSystemService(JobScheduler.class).getPendingJob(1005).getService().getClassName());
        Robolectric.buildService(UsedTimeWidget.UpdateUsedTimeService.class).create().get()
                .onHandleWork(new Intent());

        // Minutes rounded up, or the raw milliseconds when "crossround" is set.
        assertEquals("2", usedTimeShown());
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("crossround", true).commit();
        assertEquals("61000", usedTimeShown());
    }

    @Test
    public void chosenNumberOfSeveralIsCalled() {
        Intent in = new Intent(ctx, PhoneChooserActivity.class)
                .putExtra("phoneNumberList", new CharSequence[] {"111", "222"});
        ActivityController<PhoneChooserActivity> ac = Robolectric.buildActivity(PhoneChooserActivity.class, in).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());

        shadowOf(dialog).clickOnItem(1);
        Intent call = shadowOf(ac.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.fromParts("tel", "222", null), call.getData());
        assertTrue(ac.get().isFinishing());
    }
}
