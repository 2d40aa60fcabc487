/*
 * Runs a task once after a deadline that refresh keeps pushing back, checking the clock in ticks
 * no longer than interval. Ticks and the task go to the given MessageHandler, or to ThreadPool
 * when it is null. stop zeroes the deadline, so the next tick ends the chain without firing.
 */
package com.nornera.android.core.util;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class ShutdownTimer
{

    private long interval;

    private MessageHandler handler;

    private Runnable task;

    private Runnable tickRunnable;

    private long deadline;

    private boolean scheduled;

    public ShutdownTimer(MessageHandler handler, Runnable task)
    {
        this.handler = handler;
        this.task = task;
        tickRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                tick();
            }
        };
    }

    public synchronized void refresh(long intervalMillis)
    {
        deadline = SystemClock.elapsedRealtime() + intervalMillis;
        // Example: 300000 ms gives ticks of 30000 ms; 60000 ms gives max(6000, 10000) = 10000.
        interval = Math.max(intervalMillis / 10, 10000);
        // While a tick is already pending, only the deadline moves, and that tick picks it up.
        if (!scheduled)
        {
            scheduled = true;
            tick();
        }
    }

    public synchronized void stop()
    {
        deadline = 0;
    }

    private synchronized void tick()
    {
        long remaining = remainingTime();
        if (deadline != 0)
        {
            // refresh(0) reaches the else branch at once and fires during refresh itself.
            if (remaining > 0)
            {
                postTick(remaining, TimeUnit.MILLISECONDS);
            }
            else
            {
                deadline = 0;
                fire();
                scheduled = false;
            }
        }
        else
        {
            scheduled = false;
        }
    }

    private void postTick(long delay, TimeUnit timeUnit)
    {
        if (handler != null)
        {
            handler.postDelayed(tickRunnable, delay, timeUnit);
        }
        else
        {
            ThreadPool.executeAt(tickRunnable, delay, timeUnit);
        }
    }

    private void fire()
    {
        if (handler != null)
        {
            handler.post(task);
        }
        else
        {
            ThreadPool.execute(task);
        }
    }

    private long remainingTime()
    {
        return Math.min(deadline - SystemClock.elapsedRealtime(), interval);
    }

}
