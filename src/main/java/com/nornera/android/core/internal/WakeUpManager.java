package com.nornera.android.core.internal;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.BackgroundWorker;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Utility to detect if the device and app are being woken up periodically.
 * <p>
 * The manager tracks app backgrounding and foregrounding, limiting the number of times the device
 * can be woken up and, if the limit is exceeded, reporting when it is safe to wake the
 * device up again.
 * <p>
 * Note: any operation should be queued on the {@code worker} thread to ensure
 * consistency.
 */
public class WakeUpManager implements Thread.UncaughtExceptionHandler
{

    /** Fixed tag for logs */
    private static final String TAG = Logger.createTag(WakeUpManager.class);

    /**
     * All state changes are meant to run on this single worker thread.
     */
    private BackgroundWorker worker;

    /**
     * The maximum number of wake-ups within {@link #WINDOW_MS}.
     */
    final static int MAX_WAKEUPS = 6;

    /**
     * The interval added after the oldest wake-up leaves the window once {@link #MAX_WAKEUPS} is reached.
     */
    final static long MIN_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);

    /**
     * The rolling window in which wake-ups are counted.
     */
    final static long WINDOW_MS = TimeUnit.HOURS.toMillis(1);

    /**
     * The time to wait after the app is backgrounded to determine if something else woke the device up.
     * <p>
     * If the app is still foreground after this time, it is not considered as a wake up.
     */
    private final static long CHECK_DELAY_MS = TimeUnit.SECONDS.toMillis(5);

    private ForegroundDetector foregroundTracker;

    private WakeUpStore store;

    /**
     * Guards start; cleared in stop so tracking can be armed again.
     */
    AtomicBoolean scheduled;

    /** Elapsed timestamps representing registered wake-ups */
    Queue<Long> wakeUps;

    public WakeUpManager(Context context)
    {
        AppContext.set(context);

        this.scheduled = new AtomicBoolean(false);
        this.worker = new BackgroundWorker("WakeUpManager", this);
        this.foregroundTracker = ForegroundDetector.getInstance();
        this.store = new WakeUpStore(context);
        this.wakeUps = store.loadWakeUps();
    }

    WakeUpManager(Context context, WakeUpStore store)
    {
        // this(context) first loads from a default store; that queue is then replaced by one
        // loaded from the given store.
        this(context);
        this.store = store;
        this.wakeUps = store.loadWakeUps();
    }

    /**
     * Starts listening for wake-ups, if not started.
     */
    public void start()
    {
        // getAndSet makes repeated calls no-ops until stop runs.
        if (!scheduled.getAndSet(true))
        {
            worker.start();

            worker.execute(new Runnable() {
                @Override
                public void run() {
                    // Already in the foreground, so this launch is not a wake-up.
                    if (foregroundTracker.isResumed())
                    {
                        onForegrounded();
                    }
                    else
                    {
                        // We either should be foreground (new start) or background (missed onBackground event)
                        foregroundTracker.addListener(foregroundListener);

                        // We might be at an activity transition, which is async and may have delays which will cause a false alarm.
                        worker.schedule(new Runnable() {
                            @Override
                            public void run() {
                                // Decided after CHECK_DELAY_MS (5 s), which outlasts the
                                // detector's 500 ms background delay.
                                if (foregroundTracker.isResumed())
                                {
                                    // Still in the foreground, so this is not a wake up.
                                    onForegrounded();
                                }
                                else
                                {
                                    onBackgrounded();
                                }
                            }
                        }, CHECK_DELAY_MS, TimeUnit.MILLISECONDS);
                    }
                }
            });
        }
    }

    /**
     * Gets the next safe time for a wake up task.
     *
     * @param timeFromNow the current elapsed boot time in milliseconds
     * @return the next safe wake up point in elapsed boot time
     */
    public long nextWakeUpTime(long timeFromNow)
    {
        Queue<Long> currentWakeUps = getActiveWakeUps(timeFromNow);
        // Example: six active entries with the oldest at 1,000,000 ms give 1,000,000 + 3,600,000 +
        // 60,000 = 4,660,000. With fewer than six, timeFromNow is returned unchanged.
        return currentWakeUps.size() < MAX_WAKEUPS ? timeFromNow :
                currentWakeUps.peek() + WINDOW_MS + MIN_INTERVAL_MS;
    }

    private void stop()
    {
        scheduled.set(false);
        // The listener is removed here, so each start follows a single foreground or background
        // outcome.
        foregroundTracker.removeListener(foregroundListener);
        worker.stop();
    }

    /**
     * Invoked when app has resumed.
     */
    private void onForegrounded()
    {
        stop();
    }

    /**
     * Invoked when app has gone to background.
     * <p>
     * We assume this was a wake up.
     */
    private void onBackgrounded()
    {
        stop();
        // Every background outcome is counted, whether reported by the detector or found by the
        // delayed check.
        recordWakeUp();
    }

    /**
     * Indicate that a wake up has occurred and store it.
     * <p>
     * Since there is no feasible way to differentiate between an app wake up and a device wake up,
     * an app wake up will also be considered a device wake up.
     */
    private void recordWakeUp()
    {
        long now = SystemClock.elapsedRealtime();

        // Entries are recorded oldest first from elapsedRealtime, so now below the head means the
        // device rebooted since.
        Long lastWakeUp = wakeUps.peek();
        if (lastWakeUp != null && now < lastWakeUp)
        {
            // Boot has happened at some point in the middle, invalidate our wake ups
            wakeUps.clear();
        }
        else
        {
            pruneExpired();
        }

        // Include the new wake up
        wakeUps.add(now);

        // Persist
        store.saveWakeUps(wakeUps);
    }

    /**
     * Removes any wake up past the time window.
     */
    private void pruneExpired()
    {
        // The queue is ordered oldest first, so pruning stops at the first entry still inside the
        // window.
        while (!wakeUps.isEmpty() && isExpired(wakeUps.peek(), SystemClock.elapsedRealtime()))
        {
            wakeUps.poll();
        }
    }

    /**
     * Returns {@code true} if the wake up timestamp has expired and should be pruned.
     *
     * @param wakeUp the timestamp to check
     * @param now the current timestamp
     * @return {@code true} if expired, {@code false} otherwise
     */
    private boolean isExpired(long wakeUp, long now)
    {
        // Example: with now at 5,000,000 ms, entries below 1,400,000 expire; an entry exactly at
        // 1,400,000 is kept.
        return wakeUp < now - WINDOW_MS;
    }

    /**
     * Gets the current list of unexpired wake up timestamps.
     *
     * @param now the current timestamp
     * @return a queue containing the active wake up timestamps
     */
    private Queue<Long> getActiveWakeUps(long now)
    {
        // Filters into a copy, leaving the stored queue untouched; expired entries are only
        // removed when a wake-up is recorded.
        Queue<Long> active = new ConcurrentLinkedQueue<>();
        for (long ts : wakeUps)
        {
            if (!isExpired(ts, now))
            {
                active.add(ts);
            }
        }
        return active;
    }

    /** Listen to application background/foreground state and trigger this manager tracking */
    final ForegroundDetector.ForegroundListener foregroundListener = new ForegroundDetector.ForegroundListener() {

        @Override
        public void onForeground() {
            // Detector callbacks arrive on the main thread; the work is moved onto the worker
            // thread.
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    onForegrounded();
                }
            });
        }

        @Override
        public void onBackground() {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    onBackgrounded();
                }
            });
        }
    };

    /**
     * Handed to the BackgroundWorker in the constructor; every exception it receives is ignored.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

    }
}
