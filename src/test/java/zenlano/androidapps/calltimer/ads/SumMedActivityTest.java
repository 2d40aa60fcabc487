package zenlano.androidapps.calltimer.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.ads.NativeAdScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import zenlano.androidapps.calltimer.R;
import zenlano.androidapps.calltimer.SumHScrollActivity;
import zenlano.androidapps.calltimer.SumMedActivity;

@RunWith(RobolectricTestRunner.class)
public class SumMedActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NewNativeAdMemo.getInstance().setDynaNative(null);
    }

    private SumMedActivity openSummary() {
        new CallSummary().onCallEnded("5551234", "Alice", 70, 100, false);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SumMedActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SumMedActivity.class, started).setup().get();
    }

    @Test
    public void callEndOpensSummaryWithBalanceAndContact() {
        SumMedActivity activity = openSummary();
        String balance = ((TextView) activity.findViewById(R.id.tViewBL)).getText().toString();
        assertTrue(balance, balance.contains("Balance: 70") && balance.contains("Begin balance: 100"));
        String contact = ((TextView) activity.findViewById(R.id.tViewContact)).getText().toString();
        assertEquals("Alice\n5551234", contact);
    }

    @Test
    public void redialCallsTheNumberOnlyWithCallPermission() {
        SumMedActivity activity = openSummary();
        activity.findViewById(R.id.btnRedial).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.btnRedial).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getData().toString());
    }

    @Test
    public void settingsButtonEditsBeginBalanceAndRebasesTheBalance() {
        SumMedActivity activity = openSummary();
        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.btnRedial).getParent();
        buttons.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("BeginBalanceDialog");
        assertNotNull(dialog);

        AlertDialog alert = (AlertDialog) dialog.getDialog();
        EditText input = (EditText) shadowOf(alert).getView();
        input.setText("200");
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String balance = ((TextView) activity.findViewById(R.id.tViewBL)).getText().toString();
        assertTrue(balance, balance.contains("Balance: 170") && balance.contains("Begin balance: 200"));
    }

    private DynaNativeAd preloadNativeAd() {
        NewNativeAdMemo memo = NewNativeAdMemo.getInstance();
        memo.setContext(app);
        memo.preloadNativeAd(DynaNativeAd.MOPUB_AD_TYPE);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(memo.getNativeAd());
        return memo.getNativeAd();
    }

    @Test
    public void preloadedAdIsShownOnceAndThenReleased() {
        preloadNativeAd();
        ActivityController<SumMedActivity> controller = Robolectric.buildActivity(SumMedActivity.class,
                new Intent(app, SumMedActivity.class)).setup();
        TextView title = (TextView) controller.get().findViewById(R.id.n_native_ad_title);
        assertEquals("Ad: YOUR_MOPUB_NATIVE_AD_UNIT_ID", title.getText().toString());

        controller.pause().stop().destroy();
        assertNull(NewNativeAdMemo.getInstance().getNativeAd());
    }

    @Test
    public void adOlderThanAnHourGivesWayToABanner() {
        DynaNativeAd ad = preloadNativeAd();
        ad.setTimeStamp(ad.getTimeStamp() - 3600001L);
        SumMedActivity activity = Robolectric.buildActivity(SumMedActivity.class,
                new Intent(app, SumMedActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup slot = (ViewGroup) activity.findViewById(R.id.lLayoutAd);
        assertNull(slot.findViewById(R.id.n_native_ad_title));
        ViewGroup banner = (ViewGroup) slot.findViewById(R.id.adview);
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void olderSummaryShowsBalanceAndOneStripOfAds() {
        Intent intent = new Intent(app, SumHScrollActivity.class).putExtra("currentbl", 70L)
                .putExtra("total", 100L).putExtra("phonenumber", "5551234").putExtra("contactname", "Alice");
        SumHScrollActivity activity = Robolectric.buildActivity(SumHScrollActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String balance = ((TextView) activity.findViewById(R.id.tViewBL)).getText().toString();
        assertTrue(balance, balance.contains("Balance: 70") && balance.contains("Begin balance: 100"));
        // Both loads the screen starts end in onAdsLoaded; the second strip replaces the first.
        ViewGroup slot = (ViewGroup) activity.findViewById(R.id.lLayoutAd);
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof NativeAdScrollView);
    }
}
