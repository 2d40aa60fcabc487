/*
 * Base for a unit of work whose onStart runs on the shared ThreadPool and which reports back to
 * the main thread. start marks it started and queues onStart. stop marks it stopped and calls
 * onStop on the caller's thread. post and getHandler target a Handler on the main Looper.
 */
package com.nornera.android.core.util;

import android.os.Handler;
import android.os.Looper;

public abstract class Operation
{

    private boolean started;

    private boolean stopped;

    private Handler handler;

    protected Operation()
    {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Starts an operation on the static thread pool.
     */
    public final void start()
    {
        this.started = true;
        ThreadPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                onStart();
            }
        });
    }

    public final void stop()
    {
        this.stopped = true;
        onStop();
    }

    public boolean isStarted()
    {
        return started;
    }

    public boolean isStopped()
    {
        return stopped;
    }

    public abstract void onStart();

    protected void onStop()
    {
    }

    protected Handler getHandler()
    {
        return handler;
    }

    protected void post(Runnable runnable)
    {
        handler.post(runnable);
    }

}
