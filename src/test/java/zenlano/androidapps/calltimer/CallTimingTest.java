package zenlano.androidapps.calltimer;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.telecom.CallRedirectionService;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import com.android.internal.telecom.ICallRedirectionAdapter;
import com.android.internal.telecom.ICallRedirectionService;

import zenlano.androidapps.calltimer.ads.AdsManager;
import zenlano.androidapps.calltimer.data.ExcludeMaskAdapter;
import zenlano.androidapps.calltimer.intermod.CallStateHolder;
import zenlano.androidapps.calltimer.utils.CallCounter;
import zenlano.androidapps.calltimer.utils.SharedStringHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call-timing jobs, each started where Android starts it: phone-state broadcasts, the services
 * they start, the notification actions, the looper clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallTimingTest.EndingTelecomManager.class)
public class CallTimingTest {

    /** The device side of TelecomManager.endCall: counts the hang-ups it is asked for. */
    @Implements(TelecomManager.class)
    public static class EndingTelecomManager extends ShadowTelecomManager {
        static int hangUps;

        @Implementation
        @Override
        public boolean endCall() {
            hangUps++;
            return true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<EndCallService> endCall;
    private int startId;

    @Before
    public void setUp() {
        EndingTelecomManager.hangUps = 0;
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.CALL_PHONE);
        ShadowSettings.setCanDrawOverlays(true);
        CallStateHolder.getInstance().setIncomingRinging(false);
        SharedStringHolder.getInstance().setValue(null);
        AdsManager.getInstance().setTimerEnabled(true);
    }

    // ---- helpers: the system's side ----

    private void settings(Object... keyValues) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] instanceof Boolean) e.putBoolean((String) keyValues[i], (Boolean) keyValues[i + 1]);
            else e.putString((String) keyValues[i], (String) keyValues[i + 1]);
        }
        e.commit();
    }

    private void phoneState(String state, int callState, String number) throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(PendingIntent action) throws Exception {
        action.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs every service that was started, the way the system would, until none is left. */
    private void runStartedServices() throws Exception {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            runService(next);
        }
    }

    private void runService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        if (name.equals(EndCallService.class.getName())) {
            if (endCall == null) {
                endCall = Robolectric.buildService(EndCallService.class, intent).create();
            }
            endCall.withIntent(intent).startCommand(0, ++startId);
            idleTimer();
        } else if (name.equals(NewContactFilter.class.getName()) || name.equals(IncomingContactFilter.class.getName())) {
            IntentService filter = (IntentService) Robolectric.buildService(
                    Class.forName(name).asSubclass(IntentService.class), intent).create().startCommand(0, 1).get();
            Looper worker = ReflectionHelpers.getField(filter, "mServiceLooper");
            shadowOf(worker).idle();
        }
    }

    private void idleTimer() {
        Looper timerLooper = ReflectionHelpers.getField(endCall.get(), "looper");
        shadowOf(timerLooper).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void advanceSeconds(int seconds) {
        for (int i = 0; i < seconds; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            idleTimer();
        }
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification ongoing() {
        return shadowOf(notifications()).getNotification(R.anim.abc_fade_out);
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Telecom binds the call-redirection service and hands it the outgoing call before placing it. */
    private void placeCall(String number) throws Exception {
        IBinder binder = Robolectric.buildService(RedirectionService.class).create().get()
                .onBind(new Intent(CallRedirectionService.SERVICE_INTERFACE));
        final boolean[] placed = {false};
        ICallRedirectionService.Stub.asInterface(binder).placeCall(new ICallRedirectionAdapter.Stub() {
            @Override public void cancelCall() { }
            @Override public void placeCallUnmodified() { placed[0] = true; }
            @Override public void redirectCall(Uri handle, PhoneAccountHandle account, boolean confirm) { }
        }, Uri.fromParts("tel", number, null), null, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(placed[0]);
    }

    private void dialOut(String number) throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.CALL_STATE_OFFHOOK, number);
        runStartedServices();
    }

    // ---- the jobs ----

    @Test
    public void outgoingCallShowsTimeLeftAndIsHungUpAtTheLimit() throws Exception {
        settings("minutes", "0", "seconds", "5");
        // A phone sends NEW_OUTGOING_CALL and then PHONE_STATE for one outgoing call.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234"));
        dialOut("5551234");

        assertEquals("Time left - 0 : 4 (from dial)", text(ongoing()));
        advanceSeconds(2);
        assertEquals(0, EndingTelecomManager.hangUps);
        advanceSeconds(3);
        assertEquals(1, EndingTelecomManager.hangUps);
    }

    @Test
    public void redirectionServiceGivesTheDialledNumberToTheExcludeFilter() throws Exception {
        ExcludeMaskAdapter exclude = new ExcludeMaskAdapter(app);
        exclude.open();
        exclude.insertWildChar("+1-555-9");
        exclude.close();
        settings("excludenumbernew", true, "minutes", "5");
        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_CALL_REDIRECTION);

        placeCall("+15559000");
        dialOut(null);
        assertNull(endCall);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.CALL_STATE_IDLE, null);

        placeCall("+15551234");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.CALL_STATE_OFFHOOK, null);
        runService(shadowOf(app).getNextStartedService());
        assertEquals("+15551234", shadowOf(app).getNextStartedService().getStringExtra("sendPhoneNumber"));
    }

    @Test
    public void redialCallsTheScreenedNumberAgainAfterTheChosenWait() throws Exception {
        settings("minutes", "0", "seconds", "3", "redial_setting", "three");
        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_CALL_REDIRECTION);
        placeCall("5557777");
        dialOut("5557777");

        long before = System.currentTimeMillis();
        advanceSeconds(4);

        assertEquals(1, EndingTelecomManager.hangUps);
        assertTrue(System.currentTimeMillis() - before >= 3000);
        Intent redial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, redial.getAction());
        assertEquals("tel:5557777", redial.getDataString());
    }

    @Test
    public void incomingCallIsTimedFromAnswerAndHungUp() throws Exception {
        settings("incomingcall", true, "minutes", "0", "seconds", "6");
        CallStateHolder.getInstance().setAppContext(app);
        AdsManager.getInstance().setIncomingEnabled(true);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.CALL_STATE_RINGING, "5550000");
        runStartedServices();
        assertEquals(0, EndingTelecomManager.hangUps);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.CALL_STATE_OFFHOOK, "5550000");
        runStartedServices();

        assertEquals("Time left - 0 : 5 (from answer)", text(ongoing()));
        advanceSeconds(6);
        assertEquals(1, EndingTelecomManager.hangUps);
    }

    @Test
    public void incomingCallIsNotHungUpWithoutAutoHangup() throws Exception {
        settings("incomingcall", true, "autohangup", false, "minutes", "0", "seconds", "6");
        CallStateHolder.getInstance().setAppContext(app);
        AdsManager.getInstance().setIncomingEnabled(true);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.CALL_STATE_RINGING, "5550000");
        runStartedServices();
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.CALL_STATE_OFFHOOK, "5550000");
        runStartedServices();

        advanceSeconds(8);
        assertEquals(0, EndingTelecomManager.hangUps);
    }

    @Test
    public void roundedBalanceInWholeMinutesEndsTheCallWhenItRunsOut() throws Exception {
        settings("crosscalls", true, "crossround", true, "beginbalance", "2", "minutes", "5");
        // With rounding on, the used time is stored in whole minutes: one of the two is used.
        app.getSharedPreferences("fastsavedprefs", Context.MODE_PRIVATE).edit().putLong("crossused", 1).commit();
        dialOut("5551234");

        advanceSeconds(58);
        assertEquals(0, EndingTelecomManager.hangUps);
        advanceSeconds(3);
        assertEquals(1, EndingTelecomManager.hangUps);
    }

    @Test
    public void warningBeforeTheLimitVibratesWhenVibrationIsChosen() throws Exception {
        settings("minutes", "0", "seconds", "8", "notificationwhen", "3", "notification_type", "vibration");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        dialOut("5551234");

        advanceSeconds(2);
        assertFalse(shadowOf(vibrator).isVibrating());
        advanceSeconds(2);
        for (int i = 0; i < 100 && shadowOf(vibrator).getMilliseconds() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        assertEquals(0, EndingTelecomManager.hangUps);
    }

    @Test
    public void tappingTheNotificationStopsTimingThisCall() throws Exception {
        settings("minutes", "0", "seconds", "5");
        dialOut("5551234");

        ongoing().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();

        assertTrue(shadowOf(endCall.get()).isStoppedBySelf());
        advanceSeconds(6);
        assertEquals(0, EndingTelecomManager.hangUps);
    }

    @Test
    public void callEndedEarlySavesUsedTimeAndOpensTheSummary() throws Exception {
        settings("crosscalls", true, "beginbalance", "10", "minutes", "5");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
        // The call was dialed 65 seconds before the timer got it.
        Intent filter = shadowOf(app).getNextStartedService();
        filter.putExtra("START_TIME", System.currentTimeMillis() - 65000);
        runService(filter);
        runStartedServices();

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.CALL_STATE_IDLE, null);
        runStartedServices();
        assertTrue(shadowOf(endCall.get()).isStoppedBySelf());
        endCall.destroy();

        long used = app.getSharedPreferences("fastsavedprefs", Context.MODE_PRIVATE).getLong("crossused", 0);
        assertTrue(used >= 65000 && used <= 70000);
        Intent summary = shadowOf(app).getNextStartedActivity();
        assertEquals(SumMedActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(10, summary.getLongExtra("total", -1));
        assertEquals(8, summary.getLongExtra("currentbl", -1));
        assertEquals("5551234", summary.getStringExtra("phonenumber"));
    }

    @Test
    public void missingOverlayPermissionIsNotifiedAndItsActionOpensTheSetting() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        while (!CallCounter.getInstance().tick()) { }
        for (int i = 0; i < 15; i++) CallCounter.getInstance().tick();
        settings("minutes", "5");
        dialOut("5551234");
        endCall.destroy();

        Notification problem = shadowOf(notifications()).getNotification(6);
        assertNotNull(problem);
        assertNull(shadowOf(app).getNextStartedActivity());
        tap(problem.actions[0].actionIntent);

        Intent settingsScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settingsScreen.getAction());
        assertEquals("package:zenlano.androidapps.calltimer", settingsScreen.getDataString());
        assertNull(shadowOf(notifications()).getNotification(6));
    }

    @Test
    public void cantHangUpNotificationOpensNotificationAccessSettings() {
        app.sendBroadcast(new Intent(app, ImportantMsgReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void lowMemoryNotificationStopActionStopsTheTimer() throws Exception {
        settings("minutes", "5", "enabledebug", true);
        dialOut("5551234");

        endCall.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        Notification lowMemory = shadowOf(notifications()).getNotification(4);
        assertEquals(2, lowMemory.actions.length);
        tap(lowMemory.actions[1].actionIntent);

        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(EndCallService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void overlayStartsTheTimerAndAgainOnlyWhileTheTimerIsOn() throws Exception {
        Intent overlay = new Intent(app, DisplayOverlayActivity.class)
                .putExtra("SERVICETYPE", 1).putExtra("sendPhoneNumber", "5552222").putExtra("ACTION_NAME", 2);
        Robolectric.buildActivity(DisplayOverlayActivity.class, overlay).create();
        // The window manager shows the overlay window.
        View overlayView = ReflectionHelpers.getField(DisplayOverlaySingleton.getInstance(), "overlayView");
        ReflectionHelpers.callInstanceMethod(overlayView.getParent(), "handleAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
        Intent first = shadowOf(app).getNextStartedService();
        assertEquals(EndCallService.class.getName(), first.getComponent().getClassName());
        assertEquals(2, first.getIntExtra("ACTION_NAME", 0));
        assertEquals("5552222", first.getStringExtra("sendPhoneNumber"));

        settings("startstop", false);
        Robolectric.buildActivity(DisplayOverlayActivity.class, overlay).create();
        assertNull(shadowOf(app).getNextStartedService());
        settings("startstop", true);
        Robolectric.buildActivity(DisplayOverlayActivity.class, overlay).create();
        assertEquals(EndCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
