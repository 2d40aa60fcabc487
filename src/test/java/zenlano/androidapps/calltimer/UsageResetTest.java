package zenlano.androidapps.calltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UsageResetTest {

    private final TimeZone savedZone = TimeZone.getDefault();
    private Context ctx;
    private SharedPreferences settings;
    private SharedPreferences usage;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        usage = ctx.getSharedPreferences("fastsavedprefs", Context.MODE_PRIVATE);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /** Makes Calendar.getInstance() fall at noon of the coming given day of the week. */
    private static Calendar setToday(int dayOfWeek) {
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 12);
        while (c.get(Calendar.DAY_OF_WEEK) != dayOfWeek)
            c.add(Calendar.DAY_OF_MONTH, 1);
        TimeZone.setDefault(new SimpleTimeZone((int) (c.getTimeInMillis() - now), "test"));
        return c;
    }

    /**
     * Hands the intent to the receiver the manifest resolves it to, as Android does; the build's
     * test_config.properties names no manifest, so Robolectric registers no manifest receivers.
     */
    private void deliver(Intent intent) throws Exception {
        List<ResolveInfo> found = ctx.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, found.size());
        ((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).newInstance()).onReceive(ctx, intent);
    }

    private JobInfo pendingJob(int id) {
        return ctx.getSystemService(JobScheduler.class).getPendingJob(id);
    }

    /** Runs the alarm's reset job with the given cycle; returns whether the used time was cleared. */
    private boolean runReset(String resetType, String resetDay) {
        settings.edit().putBoolean("countsummary", true).putString("resettype", resetType)
                .putString("resettimerday", resetDay).commit();
        usage.edit().putLong("crossused", 90000).commit();
        Robolectric.buildService(TotalUpdateJobIntent.class).create().get().onHandleWork(new Intent());
        return usage.getLong("crossused", -1) == 0;
    }

    @Test
    public void packageReplacedArmsTheDailyAlarmWhoseJobResetsUsedTime() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        deliver(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(ctx.getPackageName()));
        assertEquals(BootJobIntent.class.getName(), pendingJob(1001).getService().getClassName());

        Robolectric.buildService(BootJobIntent.class).create().get().onHandleWork(new Intent());
        assertTrue(usage.getBoolean("bootrunned", false));
        ShadowAlarmManager alarms = shadowOf(ctx.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        long now = at.getTimeInMillis();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);

        // The alarm reaches TotalUpdateReceiver, which queues the reset job.
        deliver(shadowOf(alarm.operation).getSavedIntent());
        assertEquals(TotalUpdateJobIntent.class.getName(), pendingJob(1000).getService().getClassName());
        assertTrue(runReset("3", "1"));
    }

    @Test
    public void weeklyResetFallsOnSundayAndMonthlyOnTheChosenDay() {
        setToday(Calendar.SUNDAY);
        assertTrue(runReset("2", "3"));
        Calendar monday = setToday(Calendar.MONDAY);
        assertFalse(runReset("2", "2"));

        int day = monday.get(Calendar.DAY_OF_MONTH);
        assertTrue(runReset("1", Integer.toString(day)));
        assertFalse(runReset("1", Integer.toString(day % 28 + 1)));
    }

    @Test
    public void alarmLeavesManualCycleAndUncountedUsageAlone() {
        assertFalse(runReset("4", "1"));
        settings.edit().putString("resettype", "3").putBoolean("countsummary", false).commit();
        usage.edit().putLong("crossused", 90000).commit();
        Robolectric.buildService(TotalUpdateJobIntent.class).create().get().onHandleWork(new Intent());
        assertEquals(90000, usage.getLong("crossused", -1));
    }
}
