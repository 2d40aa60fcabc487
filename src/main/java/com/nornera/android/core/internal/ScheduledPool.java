/*
 * Scheduled executor that sets a 60-second keep-alive and turns a task's failure into an exception
 * thrown from afterExecute on the worker thread. Scheduled tasks are Futures that capture their
 * own exceptions, so the stored failure is read back from the Future.
 */
package com.nornera.android.core.internal;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Rethrows errors raised by executed tasks
 */

public class ScheduledPool extends ScheduledThreadPoolExecutor
{
    public ScheduledPool(int corePoolSize, ThreadFactory threadFactory, RejectedExecutionHandler handler)
    {
        super(corePoolSize, threadFactory, handler);
        setKeepAliveTime(60, TimeUnit.SECONDS);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t)
    {
        super.afterExecute(r, t);

        if(t == null && r instanceof Future<?>)
        {
            // A zero wait never blocks. A task that is not done yet, such as a periodic task due
            // to run again, raises TimeoutException and is ignored, as is a cancelled task.
            try
            {
                ((Future<?>) r).get(0, TimeUnit.MILLISECONDS);
            }
            catch(ExecutionException e)
            {
                // Unwraps the task's own exception so that it is rethrown as it is.
                t = e.getCause();
            }
            catch(InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            catch(TimeoutException | CancellationException e)
            {
            }
        }

        // Throwing here makes the exception escape the worker thread, where the thread's
        // uncaught-exception handling sees it. A checked throwable is wrapped in RuntimeException
        // first.
        if(t != null)
        {
            if(t instanceof RuntimeException)
            {
                throw (RuntimeException) t;
            }
            else if(t instanceof Error)
            {
                throw (Error) t;
            }
            else
            {
                throw new RuntimeException(t);
            }
        }
    }
}
