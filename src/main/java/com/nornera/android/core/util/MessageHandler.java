/*
 * Wraps a HandlerThread and a Handler on its Looper so that work can be posted to one background
 * thread. Nothing runs until start creates and starts the thread. Before that, and after stop,
 * post, postAtFrontOfQueue and postDelayed drop their runnables silently. stop quits the looper,
 * and a later start builds a fresh thread.
 */
package com.nornera.android.core.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class MessageHandler
{
    private Handler handler;

    private HandlerThread thread;

    private final String threadName;

    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    private boolean started;

    public MessageHandler(String threadName, Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
    {
        this.threadName = threadName;
        this.uncaughtExceptionHandler = uncaughtExceptionHandler;
    }

    public MessageHandler(String threadName)
    {
        this.threadName = threadName;
    }

    public void start()
    {
        if (!started)
        {
            thread = new HandlerThread(threadName);
            thread.start();
            handler = new Handler(thread.getLooper());

            if (uncaughtExceptionHandler != null)
            {
                thread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
            }

            started = true;
        }
    }

    public Handler getHandler()
    {
        return this.handler;
    }

    /**
     * Requires start to have run, since handler is null before that.
     */
    public Looper getLooper()
    {
        return this.handler.getLooper();
    }

    public void postAtFrontOfQueue(Runnable runnable)
    {
        if (started)
        {
            this.handler.postAtFrontOfQueue(runnable);
        }
    }

    public void post(Runnable runnable)
    {
        if (started)
        {
            this.handler.post(runnable);
        }
    }

    public void postDelayed(Runnable runnable, long delay, TimeUnit unit)
    {
        if (started)
        {
            // Example: 4 with TimeUnit.MINUTES becomes 240000 ms before posting.
            if (unit != TimeUnit.MILLISECONDS)
            {
                delay = unit.toMillis(delay);
            }

            this.handler.postDelayed(runnable, delay);
        }
    }

    public void stop()
    {
        if (started)
        {
            started = false;
            // quit discards pending messages, including delayed ones, as HandlerThread.quit does.
            thread.quit();
        }
    }

    /**
     * Requires start to have run at least once, as it reads the old thread's name.
     */
    public void reset()
    {
        // Recreates the thread
        thread = new HandlerThread(thread.getName());
        // Nullifies the handler
        handler = null;
    }
}
