/*
 * Pairs a plain executor with a scheduled one and sends each Runnable to one of them according to
 * its TaskOptions. A positive delay goes to the scheduled executor, a synchronous request may run
 * inline on the calling thread, and anything else is submitted to the plain executor. A positive
 * timeout starts a watcher on the shared timeout pool that waits on the task's future. Negative
 * timeouts, rejections and watched failures are wrapped as DataException and passed to the
 * options' error callback rather than thrown.
 */
package com.nornera.android.core.internal;

import com.nornera.android.core.util.Validator;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ExecutorWrapper implements TaskExecutor
{
    private ExecutorService executor;
    /**
     * Compared as a prefix of the current thread's name to detect a call made from one of this
     * pool's own threads.
     */
    private String name;
    private ScheduledExecutorService scheduledExecutor;
    /**
     * When true, a synchronous task may also run inline on any thread other than the main thread,
     * not only on this pool's threads.
     */
    private boolean allowInlineRun;

    public ExecutorWrapper(String name, ExecutorService executor, ScheduledExecutorService scheduledExecutor, boolean allowInlineRun)
    {
        this.executor = executor;
        this.name = name;
        this.scheduledExecutor = scheduledExecutor;
        this.allowInlineRun = allowInlineRun;
    }

    public ExecutorService getExecutor()
    {
        return executor;
    }

    public ScheduledExecutorService getScheduledExecutor()
    {
        return scheduledExecutor;
    }

    @Override
    public void execute(Runnable command)
    {
        execute(command, new TaskOptions());
    }

    /**
     * Submits a task to this thread pool. The options param allows the user to set parameters such as <i>delay</i>,
     * <i>timeout</i> and whether a task should be executed synchronously.
     *
     * @param command - the runnable task
     * @param options - the options associated with this task
     */
    @Override
    public void execute(final Runnable command, final TaskOptions options)
    {
        Future future;
        final TaskOptions.ErrorCallback callback = options.getCallback();

        // A negative timeout is reported through the callback and the command is never run.
        if(options.getTimeout() < 0)
        {
            notifyError(callback, new RequestTimeoutException("Negative timeout."));
            return;
        }

        try
        {
            // A delayed task ignores the synchronous flag and always goes through the scheduled
            // executor.
            if(options.getDelay() > 0)
            {
                future = scheduledExecutor.schedule(command, options.getDelay(), TimeUnit.MILLISECONDS);
            }
            else
            {
                // a synchronous task runs inline when already on this pool's thread, or off the main thread if allowed
                boolean nameMatch = Thread.currentThread().getName().startsWith(name);
                boolean inline = allowInlineRun && !Validator.isMainThread();

                // Running inline returns before the timeout watcher is set up, so a timeout option
                // has no effect on an inline run.
                if(options.isSynchronous() && (nameMatch || inline))
                {
                    command.run();
                    return;
                }
                else
                {
                    future = executor.submit(command);
                }
            }

            // The watcher blocks a timeout-pool thread in get until the task ends or the timeout
            // passes, and nothing cancels the task. For example, with timeout 500 a task still
            // running after 500 ms produces a RequestTimeoutException while it keeps running. This
            // watcher is also the only place in this method where an exception thrown by the
            // command reaches the callback, through ExecutionException.
            if(options.getTimeout() > 0)
            {
                final Future submitted = future;

                ThreadPools.getTimeoutPool().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            submitted.get(options.getTimeout(), TimeUnit.MILLISECONDS);
                        }
                        catch(Throwable e)
                        {
                            notifyError(callback, e);
                        }
                    }
                });
            }
        }
        catch(RejectedExecutionException e)
        {
            // Rejection is handed to the callback instead of propagating to the caller.
            notifyError(callback, e);
        }
    }

    public ScheduledFuture<?> scheduleAtFixedRate(Runnable task)
    {
        return scheduleAtFixedRate(task, new TaskOptions());
    }

    /**
     * Returns null when scheduling throws, and the failure goes to the callback. For example, an
     * interval of zero makes scheduleAtFixedRate throw IllegalArgumentException, which is reported
     * this way.
     */
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, TaskOptions options)
    {
        ScheduledFuture scheduledFuture = null;

        try
        {
            scheduledFuture = scheduledExecutor.scheduleAtFixedRate(command, options.getDelay(), options.getInterval(), TimeUnit.MILLISECONDS);
        }
        catch(Throwable e)
        {
            notifyError(options.getCallback(), e);
        }

        return scheduledFuture;
    }


    /**
     * With no callback set, the error is dropped.
     */
    private static void notifyError(TaskOptions.ErrorCallback callback, Throwable e)
    {

        if(callback != null)
        {
            callback.onError(wrapError(e));
        }

    }

    /**
     * Every failure becomes a DataException. Rejection is wrapped with its cause, a timeout or
     * interruption becomes a RequestTimeoutException without the cause, an ExecutionException is
     * unwrapped to its cause, an existing DataException passes through unchanged, and anything
     * else is wrapped in a WrappedException.
     */
    private static DataException wrapError(Throwable e)
    {
        DataException wrappedError;

        if(e instanceof RejectedExecutionException)
        {

            wrappedError = new DataException("ThreadPool rejected request", e);

        }
        else if(e instanceof TimeoutException | e instanceof InterruptedException)
        {

            wrappedError = new RequestTimeoutException("Request reached timeout");

        }
        else if(e instanceof DataException)
        {

            wrappedError = (DataException) e;

        }
        else if(e instanceof ExecutionException)
        {
            // If the ExecutionException has no cause, the exception itself is used as the cause.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            wrappedError = cause instanceof DataException ? (DataException) cause : new WrappedException(cause);

        }
        else
        {

            wrappedError = new WrappedException(e);

        }

        return wrappedError;
    }
}
