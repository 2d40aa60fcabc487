/*
 * Calls a DataLifecycle on a fixed interval through a repeating Task on the background pool. It
 * stores the elapsed-realtime of the last run in shared preferences under the caller's key prefix,
 * so a new instance schedules its first run from that time rather than from now. start computes
 * the first delay from the stored time, setIntervalMillis cancels and reschedules when the
 * interval changes, and cancel stops the task. Errors from a tick or from the task go to the
 * listener's onError.
 */
package com.nornera.android.core.internal;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.log.Logger;

public class SyncWorker implements Worker
{
    private static final String logTag = Logger.getTag(SyncWorker.class);

    private static final String LAST_UPDATE_KEY = "LAST_UPDATE_TIMESTAMP";
    private static final long INITIAL_TIMESTAMP = 0;

    private long lastElapsedRealtime;
    private final Runnable timerRunnable;
    private Task task;
    private long intervalMillis;
    private final DataLifecycle listener;
    private final Context context;
    private final String keyPrefix;

    public SyncWorker(Context context, long intervalMillis, String storageKeyPrefix, DataLifecycle listener)
    {
        this.context = context;
        this.keyPrefix = storageKeyPrefix;
        this.listener = listener;
        // Loads the last run time saved under this prefix, or 0 if none has been saved, which
        // start treats as "no previous run".
        this.lastElapsedRealtime = getReloaderBuilder().getLongOrDefault(getTimestampKey(), INITIAL_TIMESTAMP);

        this.intervalMillis = intervalMillis;

        this.timerRunnable = new Runnable()
        {

            @Override
            public void run()
            {
                try {
                    // elapsedRealtime counts from boot, so after a reboot a stored value can
                    // exceed the current clock; start handles that case.
                    lastElapsedRealtime = SystemClock.elapsedRealtime();

                    // Saved before onTick runs, so a tick that throws still counts as a run for
                    // the next schedule.
                    getReloaderBuilder().putLong(getTimestampKey(), lastElapsedRealtime).save();

                    if(listener != null) {
                        listener.onTick();
                    }
                } catch(Throwable error) {
                    listener.onError(error);
                }
            }
        };
    }

    private String getTimestampKey() {
        // With prefix "p" the key is "pLAST_UPDATE_TIMESTAMP"; distinct prefixes keep workers
        // apart in the shared store.
        return this.keyPrefix + LAST_UPDATE_KEY;
    }

    @Override
    public void setIntervalMillis(long timeMillis)
    {
        // Setting the same interval does nothing; any new value starts a task, even if start was
        // never called before.
        if (this.intervalMillis != timeMillis) {
            // Update is necessary.
            this.intervalMillis = timeMillis;

            // If we have a timer task, cancel it.
            if (task != null) {
                task.cancel();
            }

            // Start a new task (possibly using the updated interval)
            start();
        }
    }

    @Override
    public void start()
    {
        // First run (if delay of 0), or subsequent runs if delay greater than task interval.
        long currentTimeMillis = SystemClock.elapsedRealtime();

        long previousTimeDiff = currentTimeMillis - this.lastElapsedRealtime;

        // A negative difference (the stored time is from before a reboot) or no stored run makes
        // the difference equal to the interval, which gives the 100 ms minimum delay below.
        if (previousTimeDiff < 0 || lastElapsedRealtime == 0) {
            previousTimeDiff = intervalMillis;
        }

        // Min delay of 100ms in case the interval is set to less than that.
        long initialDelay = Math.max(100, intervalMillis - previousTimeDiff);

        task = Task.newBuilder()
                .setExecutor(ThreadPools.getBackgroundPool())
                .setRunnable(timerRunnable)
                .setInitialDelay(initialDelay)
                .setInterval(intervalMillis)
                .setErrorBlock(new ErrorBlock()
                {
                    @Override
                    public void handle(Throwable throwable)
                    {
                        if (listener != null) {
                            listener.onError(throwable);
                        }
                    }
                }).schedule();


    }

    @Override
    public void cancel()
    {
        // Cancels only the task; the field and the stored timestamp stay, so a later start resumes
        // from the last saved run time.
        if (task != null) {
            task.cancel();
        }
    }

    private SharedPreferencesManager.PreferenceStore getReloaderBuilder() {
        // Every SyncWorker uses this one named store; only the key prefix separates their
        // timestamps.
        return SharedPreferencesManager.getInstance(context).getStore("com.nornera.android.core.config.CyclicReloader");
    }
}
