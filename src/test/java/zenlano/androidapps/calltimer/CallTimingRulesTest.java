package zenlano.androidapps.calltimer;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telecom.Call;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import zenlano.androidapps.calltimer.data.ExcludeMaskAdapter;
import zenlano.androidapps.calltimer.data.IncludeMaskAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the call-timing jobs rest on: which calls the filters pass on, when the tick source
 * warns, and how used time is counted against free hours and rounded.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTimingRulesTest {

    private static final long HOUR = 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();

    private void settings(Object... keyValues) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] instanceof Boolean) e.putBoolean((String) keyValues[i], (Boolean) keyValues[i + 1]);
            else e.putString((String) keyValues[i], (String) keyValues[i + 1]);
        }
        e.commit();
    }

    /** Screens the outgoing call, runs the outgoing filter and returns what it started, if anything. */
    private String timedOutgoing(String number) {
        Robolectric.buildService(ScreeningService.class).create().get().onScreenCall(CallDetailsBuilder.newBuilder()
                .setCallDirection(Call.Details.DIRECTION_OUTGOING)
                .setHandle(Uri.fromParts("tel", number, null)).build());
        runFilter(NewContactFilter.class, new Intent(app, NewContactFilter.class)
                .putExtra("sendPhoneNumber", number).putExtra("START_TIME", System.currentTimeMillis()));
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getStringExtra("sendPhoneNumber");
    }

    static void runFilter(Class<? extends IntentService> filterClass, Intent intent) {
        IntentService filter = Robolectric.buildService(filterClass, intent).create().startCommand(0, 1).get();
        Looper worker = ReflectionHelpers.getField(filter, "mServiceLooper");
        shadowOf(worker).idle();
    }

    @Test
    public void includeAndExcludeMasksDecideWhichOutgoingCallsAreTimed() {
        IncludeMaskAdapter include = new IncludeMaskAdapter(app);
        include.open();
        // A mask written like "+7(495" is no valid pattern; it is skipped and the others still work.
        include.insertWildChar("+7(495");
        include.insertWildChar("+1-555");
        include.close();
        ExcludeMaskAdapter exclude = new ExcludeMaskAdapter(app);
        exclude.open();
        exclude.insertWildChar("+1-555-9");
        exclude.close();

        settings("speccontactwchar", true);
        assertEquals("+15551234", timedOutgoing("+15551234"));
        assertNull(timedOutgoing("+442071234567"));

        settings("speccontactwchar", false, "excludenumbernew", true);
        assertNull(timedOutgoing("+15559000"));
        assertEquals("+442071234567", timedOutgoing("+442071234567"));

        // With both on, an exclude mask overrules a matching include mask.
        settings("speccontactwchar", true);
        assertNull(timedOutgoing("+15559000"));
        assertEquals("+15551234", timedOutgoing("+15551234"));

        settings("speccontactwchar", false, "excludenumbernew", false);
        assertNull(timedOutgoing("*#06#"));
        settings("startstop", false);
        assertNull(timedOutgoing("+442071234567"));
    }

    private static List<Long> fired(long... millisLeft) {
        final List<Long> fired = new ArrayList<Long>();
        NotificationScheduler scheduler = new NotificationScheduler();
        scheduler.addObserver(new TickListener() {
            @Override
            public void onTick(long millis) {
                fired.add(millis);
            }

            @Override
            public int getPriority() {
                return 0;
            }
        });
        for (long m : millisLeft) scheduler.onTick(m);
        return fired;
    }

    @Test
    public void warningsFireInTheSecondBeforeTheWarningTimeAndOnEachPeriod() {
        settings("notificationwhen", "10", "notificationinterval", "60", "periodicnotification", true);
        assertEquals(Arrays.asList(10000L, 9500L, 51000L, 111000L),
                fired(11000, 10000, 9500, 9000, 51000, 52000, 111000));

        settings("periodicnotification", false, "autohangup", false);
        assertEquals(Arrays.asList(), fired(10000, 9500, 51000));
    }

    /** Times a call of the given length from its dial to its idle state; returns the used time saved. */
    private long savedUsedTime(long callMillis) {
        SharedPreferences fast = app.getSharedPreferences("fastsavedprefs", Context.MODE_PRIVATE);
        fast.edit().remove("crossused").commit();
        ServiceController<EndCallService> service = Robolectric.buildService(EndCallService.class).create();
        service.withIntent(new Intent(app, EndCallService.class).putExtra("ACTION_NAME", 2)
                .putExtra("sendPhoneNumber", "5551234")
                .putExtra("START_TIME", System.currentTimeMillis() - callMillis)).startCommand(0, 1);
        Looper timerLooper = ReflectionHelpers.getField(service.get(), "looper");
        shadowOf(timerLooper).idle();
        service.withIntent(new Intent(app, EndCallService.class).putExtra("ACTION_NAME", 3)).startCommand(0, 2);
        return fast.getLong("crossused", -1);
    }

    @Test
    public void usedTimeCountsOnlyFreeHoursAndRoundsToMinutesWhenAsked() {
        long now = System.currentTimeMillis();
        long local = now + TimeZone.getDefault().getOffset(now);
        int hour = (int) (local % (24 * HOUR) / HOUR);
        settings("crosscalls", true, "beginbalance", "60");

        assertEquals(65000, savedUsedTime(65000));

        settings("crossround", true);
        assertEquals(2, savedUsedTime(65000));

        // A window that holds the whole call counts its overlap plus one second.
        settings("crossround", false, "crossfreefrom", "" + (hour + 23) % 24, "crossfreeto", "" + (hour + 1) % 24);
        assertEquals(66000, savedUsedTime(65000));

        settings("crossfreefrom", "" + (hour + 2) % 24, "crossfreeto", "" + (hour + 3) % 24);
        assertEquals(-1, savedUsedTime(65000));
    }
}
