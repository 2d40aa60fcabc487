/*
 * Runs a task once on the ThreadPool after a randomized delay, and routes any Throwable from
 * runDelayed to onError.
 */
package com.nornera.android.core.util;

import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.log.Logger;

import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adds a random delay of [20 seconds, 30 seconds] before run
 */
public abstract class SaltedDelayedTask extends InvalidatableRunnable
{

    static final String TAG = Logger.makeTag(SaltedDelayedTask.class);

    /**
     * Shared by every instance; when true, start shortens the delay to 2 to 4 seconds.
     */
    private static AtomicBoolean debugEnabled = new AtomicBoolean(false);

    public static void setDebugEnabled(boolean debugEnabled)
    {
        SaltedDelayedTask.debugEnabled.set(debugEnabled);
    }

    @Override
    public void invalidatableRun()
    {
        try
        {
            runDelayed();
        }
        catch (Throwable t)
        {
            onError(t);
        }
    }

    protected SaltedDelayedTask()
    {
    }

    public void start(String operationName)
    {
        long minSaltDelay = debugEnabled.get() ? 2 : 20;
        long maxExtraSaltDelay = debugEnabled.get() ? 2 : 10;
        Random random = new Random();
        // nextInt(max + 1) yields 0 to max, so the normal range is 20 + 0..10 = 20 to 30 seconds,
        // and debug gives 2 + 0..2.
        long timeToWait = minSaltDelay + random.nextInt((int) maxExtraSaltDelay + 1);

        if (Environment.isCommunicationDebug())
        {
            Log.i(TAG, "Scheduling task " + operationName + " in " + timeToWait + " seconds");
        }
        // The operation name is used only in the log line.
        ThreadPool.executeAt(this, timeToWait, TimeUnit.SECONDS);
    }

    protected abstract void onError(Throwable error);

    protected abstract void runDelayed();

}
