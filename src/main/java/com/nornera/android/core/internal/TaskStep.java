/*
 * Wraps one Block together with the executor that runs it and its own timeout. execute wraps the
 * block in a CancellableTask and hands it to the executor with options combining the synchronous
 * flag, the tighter of the step and remaining task timeouts, and an error callback. The block's
 * result or error is reported through the ResultCallback. The executed flag makes only the first
 * outcome count, whether success, failure or cancel, and execute does nothing once the flag is
 * set. Each step keeps its builder, so setters write through and copy can produce a fresh,
 * unexecuted step with the same settings.
 */
package com.nornera.android.core.internal;

import com.nornera.android.core.util.CancellableTask;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskStep
{
    private TaskStepBuilder builder;
    private Block block;
    private TaskExecutor thread;
    private long timeout;

    /**
     * Holds the most recently submitted task so that cancel can reach it; it is null until execute
     * runs.
     */
    private CancellableTask scheduledTask;
    private AtomicBoolean executed;

    private TaskStep(TaskStepBuilder builder)
    {
        this.builder = builder;
        block = builder.block;
        thread = builder.thread;
        timeout = builder.timeout;

        scheduledTask = null;
        executed = new AtomicBoolean(false);
    }

    public void execute(final Object value, final boolean synchronous, long remainingTimeout, final ResultCallback callback)
    {
        if(!executed.get())
        {
            scheduledTask = new CancellableTask()
            {
                @Override
                public void runTask()
                {
                    try
                    {
                        // A block that returns normally reports success, and any Throwable it
                        // throws reports failure.
                        notifySuccess(block.apply(value), callback);
                    }
                    catch(Throwable throwable)
                    {
                        notifyFailure(throwable, callback);
                    }
                }
            };

            TaskOptions options = new TaskOptions();
            options.setTimeout(effectiveTimeout(remainingTimeout));
            options.setSynchronous(synchronous);
            // Failures raised by the executor, such as rejection or timeout, take the same path as
            // the block's own outcome, so whichever comes first wins. A block that finishes after
            // its timeout has been reported is therefore ignored.
            options.setCallback(new TaskOptions.ErrorCallback()
            {
                @Override
                public void onError(Throwable throwable)
                {
                    notifyFailure(throwable, callback);
                }
            });

            thread.execute(scheduledTask, options);
        }
    }

    public void execute(final Object value, final boolean synchronous, final ResultCallback callback)
    {
        execute(value, synchronous, 0, callback);
    }

    /**
     * Zero on either side means no limit, and when both are set the smaller one wins. For example,
     * step 500 with remaining 700 gives 500, step 0 with remaining 700 gives 700, and remaining 0
     * gives the step's own timeout.
     */
    private long effectiveTimeout(long remainingTimeout)
    {
        if(remainingTimeout == 0)
        {
            return timeout;
        }
        else
        {
            if(timeout == 0)
            {
                return remainingTimeout;
            }
            else
            {
                return Math.min(timeout, remainingTimeout);
            }
        }
    }

    private void notifySuccess(Object result, ResultCallback callback)
    {
        // compareAndSet makes the first outcome final. A null callback still marks the step as
        // executed.
        if(executed.compareAndSet(false, true) && callback != null)
        {
            callback.onResult(result);
        }
    }

    private void notifyFailure(Throwable error, ResultCallback callback)
    {
        if(executed.compareAndSet(false, true) && callback != null)
        {
            callback.onError(error);
        }
    }

    /**
     * Acts only when a task has been submitted and CancellableTask reports that it can still be
     * cancelled. The step then counts as executed, so no later outcome is reported.
     */
    public void cancel()
    {
        if(scheduledTask != null && scheduledTask.isCancellable())
        {
            scheduledTask.cancel();
            executed.set(true);
        }
    }

    public Block getBlock()
    {
        return block;
    }

    public void setBlock(Block block)
    {
        // Also written to the builder so that copy picks up the change.
        this.block = block;
        builder.setBlock(block);
    }

    public TaskExecutor getThread()
    {
        return thread;
    }

    public void setThread(TaskExecutor thread)
    {
        this.thread = thread;
        builder.setThread(thread);
    }

    public long getTimeout()
    {
        return timeout;
    }

    public void setTimeout(long timeout)
    {
        this.timeout = timeout;
        builder.setTimeout(timeout);
    }

    public boolean isExecuted()
    {
        return executed.get();
    }

    /**
     * The copy shares the builder and the same Block instance but starts unexecuted, with no
     * scheduled task.
     */
    public TaskStep copy()
    {
        return new TaskStep(builder);
    }

    public static TaskStepBuilder newBuilder()
    {
        return new TaskStepBuilder();
    }

    public static class TaskStepBuilder
    {
        private Block block;
        private TaskExecutor thread;
        private long timeout;

        public TaskStepBuilder()
        {
            block = null;
            thread = null;
            timeout = 0;
        }

        public TaskStepBuilder setBlock(Block block)
        {
            this.block = block;

            return this;
        }

        public TaskStepBuilder setBlock(final Runnable runnable)
        {
            if(runnable != null)
            {
                block = new VoidBlock()
                {
                    @Override
                    public void execute() throws Throwable
                    {
                        runnable.run();
                    }
                };
            }
            else
            {
                block = null;
            }

            return this;
        }

        public TaskStepBuilder setBlock(final Callable callable)
        {
            if(callable != null)
            {
                // The Callable's return value is discarded, so this step passes null on, unlike
                // TaskBuilder.addStep(Callable), which passes the value on.
                block = new VoidBlock()
                {
                    @Override
                    public void execute() throws Throwable
                    {
                        callable.call();
                    }
                };
            }
            else
            {
                block = null;
            }

            return this;
        }

        public TaskStepBuilder setTimeout(long timeout)
        {
            this.timeout = timeout;

            return this;
        }

        public TaskStepBuilder setThread(TaskExecutor thread)
        {
            this.thread = thread;

            return this;
        }

        public Block getBlock()
        {
            return block;
        }

        public long getTimeout()
        {
            return timeout;
        }

        public TaskStep build()
        {
            return new TaskStep(this);
        }
    }

    interface ResultCallback<T> {
        void onResult(T result);
        void onError(Throwable e);
    }
}
