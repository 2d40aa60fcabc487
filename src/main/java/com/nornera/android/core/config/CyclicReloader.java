package com.nornera.android.core.config;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ThreadPool;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;

/**
 * Runs a task at a fixed rate and persists the last run time, so after a restart the first run
 * waits out only what is left of the interval.
 */
public class CyclicReloader implements Reloader
{
    private static final String LOG_TAG = Logger.makeTag(CyclicReloader.class);

    private final Context context;
    private final Runnable reloadTask;
    private final String prefix;

    private final ReloaderListener listener;

    private long lastUpdateTime;
    private long interval;

    private ScheduledFuture<?> future;

    public CyclicReloader(Context context, long interval, String prefix, ReloaderListener listener)
    {
        this.context = context;
        this.prefix = prefix;
        this.listener = listener;
        this.lastUpdateTime = getPreferences().getLong(getTimestampKey(), 0);
        this.interval = interval;
        this.reloadTask = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Elapsed realtime restarts at zero on boot, which is why start treats a
                    // stored time in the future as invalid.
                    lastUpdateTime = SystemClock.elapsedRealtime();
                    getPreferences().put(getTimestampKey(), lastUpdateTime).commit();

                    if (CyclicReloader.this.listener != null)
                    {
                        CyclicReloader.this.listener.onTimeToReload();
                    }
                }
                catch (Throwable throwable)
                {
                    // Uses the listener without a null check, unlike the success path.
                    CyclicReloader.this.listener.onError(throwable);
                }
            }
        };
    }

    private String getTimestampKey()
    {
        return prefix + "LAST_UPDATE_TIMESTAMP";
    }

    /**
     * Restarting is skipped when the interval is unchanged; otherwise the pending schedule is
     * cancelled without interrupting a running task.
     */
    @Override
    public void changeInterval(long newTimeInterval)
    {
        if (interval != newTimeInterval)
        {
            interval = newTimeInterval;

            if (future != null)
            {
                future.cancel(false);
            }

            start();
        }
    }

    @Override
    public void start()
    {
        // Example: interval 86400000, last run 3600000 ms ago, so the first run is in 82800000 ms.
        long timeElapsedSinceLastUpdate = SystemClock.elapsedRealtime() - lastUpdateTime;
        // A negative gap (after reboot) or no stored run makes the delay interval minus interval,
        // which is then raised to 1 ms, so the task runs almost at once.
        if (timeElapsedSinceLastUpdate < 0 || lastUpdateTime == 0)
        {
            timeElapsedSinceLastUpdate = interval;
        }

        try
        {
            // A delay of at least 1 ms also covers gaps longer than the interval, which would give
            // a negative delay.
            future = ThreadPool.executeAtFixedRate(reloadTask, Math.max(1,
                    interval - timeElapsedSinceLastUpdate), interval);
        }
        catch (RejectedExecutionException e)
        {
            if (listener != null)
            {
                listener.onError(e);
            }
        }

    }

    /**
     * Interrupts a task that is running; the stored timestamp is kept.
     */
    @Override
    public void finish()
    {
        if (future != null)
        {
            future.cancel(true);
        }
    }

    private SharedPreferencesManager.Entry getPreferences()
    {
        return SharedPreferencesManager.getInstance(context)
                .getEntry("com.nornera.android.core.config.CyclicReloader");
    }
}
