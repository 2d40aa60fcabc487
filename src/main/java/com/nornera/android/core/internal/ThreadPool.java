/*
 * Thread pool with a 60-second keep-alive that rethrows a task's failure from afterExecute on the
 * worker thread. This includes failures captured inside Futures created by submit, which it reads
 * back from the completed Future.
 */
package com.nornera.android.core.internal;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Rethrows errors raised by executed tasks
 */
public class ThreadPool extends ThreadPoolExecutor
{
    public ThreadPool(int corePoolSize, int maximumPoolSize, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler)
    {
        super(corePoolSize, maximumPoolSize, 60L, TimeUnit.SECONDS, workQueue, threadFactory, handler);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t)
    {
        super.afterExecute(r, t);

        if(t == null && r instanceof Future<?>)
        {
            // afterExecute runs after the FutureTask has completed, so this get returns at once
            // with the value or the stored failure.
            try
            {
                ((Future<?>) r).get();
            }
            catch(ExecutionException e)
            {
                t = e.getCause();
            }
            catch(InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            catch(CancellationException e)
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
