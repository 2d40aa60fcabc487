/*
 * Runs a chain of steps in which each step's result becomes the next step's input, then gives the
 * last result to an optional success step. Any failure stops the chain and goes to an optional
 * failure step. run starts the chain at most once per instance, guarded by lastStartTime:
 * directly, after a delay on the first step's executor, or at a fixed rate where each tick runs a
 * fresh copy built from the builder. Steps are popped as they run, so an instance cannot be rerun,
 * and finished stops further steps after completion, failure or cancel. TaskBuilder collects steps
 * and settings, fills in default executors and stores any validation error, which run then
 * reports.
 */
package com.nornera.android.core.internal;

import android.os.SystemClock;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class Task
{
    public static final String TAG = Logger.getTag(Task.class);

    private final TaskBuilder builder;
    /**
     * Set when build's validation failed; run reports it to the failure step instead of running
     * any steps.
     */
    private final DataException error;
    /**
     * Consumed from the front by runStep. It is a separate list from the builder's, so popping
     * leaves the builder intact.
     */
    private final LinkedList<TaskStep> steps;
    private final TaskStep successStep;
    private final TaskStep failureStep;
    private final long timeout;
    private final long delay;
    private final long interval;
    private final Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    /**
     * Set by finish, handleError or cancel; once it is set, runStep does nothing.
     */
    private AtomicBoolean finished;
    /**
     * Zero means not started. It is set once by run's compareAndSet and is the base from which the
     * remaining timeout is measured.
     */
    private AtomicLong lastStartTime;
    private AtomicReference<ScheduledFuture> scheduledFuture;
    /**
     * Set by start and passed to every step, including the success and failure steps, as their
     * synchronous flag.
     */
    private AtomicBoolean immediate;

    private Task(TaskBuilder builder)
    {
        this.builder = builder;
        error = builder.error;
        steps = new LinkedList<>(builder.steps);
        successStep = builder.onSuccess;
        failureStep = builder.onFailure;
        timeout = builder.timeout;
        delay = builder.delay;
        interval = builder.interval;
        uncaughtExceptionHandler = builder.uncaughtExceptionHandler;

        finished = new AtomicBoolean(false);
        lastStartTime = new AtomicLong(0);
        scheduledFuture = new AtomicReference<>(null);
        immediate = new AtomicBoolean(false);
    }

    /**
     * Starts the {@link Task} with its steps allowed to run synchronously
     */
    public void start()
    {
        immediate.compareAndSet(false, true);

        run();
    }

    public void run()
    {
        // A stored build error is reported on every call, because this check comes before the
        // start guard.
        if(error != null)
        {
            handleError(error);
            return;
        }

        // Only the first call gets past this, so later calls to run or start do nothing.
        if(lastStartTime.compareAndSet(0, SystemClock.elapsedRealtime()))
        {
            if(interval > 0)
            {
                scheduleRepeating();
            }
            else
            {
                scheduleDelayed();
            }
        }
    }

    private void scheduleDelayed()
    {
        // The delay is applied through the first step's executor. When it fires, the chain starts
        // on that executor's thread, and anything thrown while starting goes to handleError.
        if(delay > 0)
        {
            TaskOptions options = new TaskOptions();
            options.setDelay(delay);

            steps.peek().getThread().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        runSteps();
                    }
                    catch(Throwable throwable)
                    {
                        handleError(throwable);
                    }
                }
            }, options);
        }
        else
        {
            // With no delay, the first step is handed to its executor from the caller's thread.
            runSteps();
        }
    }

    @SuppressWarnings("unchecked")
    private void scheduleRepeating()
    {
        // Each tick runs a fresh Task copied from the builder, because steps are popped and each
        // TaskStep reports only once. This instance's own steps are never run. The copied steps
        // keep the executors chosen in build, because setThread also wrote them into each step's
        // builder.
        final Runnable command = new Runnable()
        {
            @Override
            public void run()
            {
                Task task = copy();
                // Stamps the copy so that its timeout counts from this tick rather than from the
                // first start.
                task.lastStartTime.set(SystemClock.elapsedRealtime());
                task.runSteps();
            }
        };

        TaskOptions options = new TaskOptions();
        options.setDelay(delay);
        options.setInterval(interval);

        // Always uses the background pool's scheduled executor, whatever the step executors are.
        // If scheduling fails, the result is null and scheduledFuture stays null.
        ScheduledFuture future = ThreadPools.getBackgroundPool().scheduleAtFixedRate(command, options);
        scheduledFuture.compareAndSet(null, future);
    }

    private void runSteps()
    {
        runStep(null);
    }

    /**
     * Pops the next step, runs it with the previous result, and recurses from its callback, so
     * step N+1 is started from whatever thread finished step N. The first step receives null, and
     * when no steps remain the last value goes to finish.
     */
    private void runStep(Object value)
    {
        if(finished.get())
            return;

        final TaskStep step = steps.peek() != null ? steps.pop() : null;

        if(step == null)
        {
            finish(value);
        }
        else
        {
            // Each step gets whatever is left of the task timeout. For example, a 1000 ms timeout
            // with 300 ms elapsed gives 700 ms, and 1200 ms elapsed gives -200, which an
            // ExecutorWrapper reports as a timeout without running the step.
            step.execute(value, immediate.get(), computeRemainingTimeout(), new TaskStep.ResultCallback()
            {
                @Override
                public void onResult(Object result)
                {
                    runStep(result);
                }

                @Override
                public void onError(Throwable error)
                {
                    step.cancel();
                    handleError(error);
                }
            });
        }
    }

    /**
     * Marks the task finished first, so a later cancel only stops a repeating schedule. The
     * success step's own result is ignored, and its error reaches the uncaught handler only when
     * DataException.isRetryable accepts it.
     */
    private void finish(Object result)
    {
        finished.set(true);

        // The three-argument execute passes no remaining timeout, so the success step is limited
        // only by its own timeout.
        if(successStep != null)
            successStep.execute(result, immediate.get(), new TaskStep.ResultCallback()
            {
                @Override
                public void onResult(Object result)
                {

                }

                @Override
                public void onError(Throwable error)
                {
                    if(DataException.isRetryable(error))
                    {
                        reportUncaught(error);
                    }
                }
            });
    }

    /**
     * The failure step receives the error as its value, and if the failure step itself fails, that
     * error is reported only when retryable. Separately, a retryable original error goes to the
     * uncaught handler whether or not a failure step exists.
     */
    private void handleError(Throwable error)
    {
        finished.set(true);

        if(failureStep != null)
            failureStep.execute(error, immediate.get(), new TaskStep.ResultCallback()
            {
                @Override
                public void onResult(Object result)
                {
                }

                @Override
                public void onError(Throwable error)
                {
                    if(DataException.isRetryable(error))
                    {
                        reportUncaught(error);
                    }
                }
            });

        if(DataException.isRetryable(error))
        {
            reportUncaught(error);
        }
    }

    /**
     * Runs on whatever thread raised the error, and the handler is given that thread.
     */
    private void reportUncaught(Throwable error)
    {
        if(uncaughtExceptionHandler != null)
        {
            uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), error);
        }
    }

    /**
     * A zero task timeout means no limit and is passed through unchanged. Before the task has
     * started, the full timeout is returned.
     */
    private long computeRemainingTimeout()
    {

        if(timeout == 0)
            return timeout;
        else
        {
            long started = lastStartTime.get();
            long offset = 0;
            if(started != 0)
            {
                offset = SystemClock.elapsedRealtime() - started;
            }

            return timeout - offset;
        }
    }

    /**
     * Only the first cancel, and only one made before the task finishes, cancels the step at the
     * head of the queue. That is the next step not yet popped, not the one currently running. The
     * fixed-rate schedule is cancelled on every call without interrupting a tick in progress, and
     * a copy already running a tick carries on.
     */
    public void cancel()
    {
        if(finished.compareAndSet(false, true))
        {
            TaskStep step = steps.peek();
            if(step != null)
                step.cancel();
        }

        ScheduledFuture future = scheduledFuture.get();
        if(future != null)
        {
            future.cancel(false);
            scheduledFuture.set(null);
        }
    }

    /**
     * The copy has fresh, unexecuted steps and no stored error.
     */
    private Task copy()
    {
        return new Task(builder.copy());
    }

    public long getLastStartTime()
    {
        return lastStartTime.get();
    }

    /**
     * Returns the live queue, so steps that have already started are no longer in it.
     */
    public List<TaskStep> getSteps()
    {
        return steps;
    }

    public TaskStep getSuccessStep()
    {
        return successStep;
    }

    public TaskStep getFailureStep()
    {
        return failureStep;
    }

    public boolean isFinished()
    {
        return finished.get();
    }

    public long getTimeout()
    {
        return timeout;
    }

    public long getDelay()
    {
        return delay;
    }

    public long getInterval()
    {
        return interval;
    }

    public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler()
    {
        return uncaughtExceptionHandler;
    }

    public static TaskBuilder newBuilder()
    {
        return new TaskBuilder();
    }

    public static class TaskBuilder
    {
        private TaskStep onSuccess;
        private TaskStep onFailure;

        /**
         * Default executor for steps that have none; build uses the background pool if this is
         * unset.
         */
        private TaskExecutor thread;
        /**
         * Used only for success and failure steps that have no executor, in place of thread.
         */
        private TaskExecutor fallbackThread;
        private DataException error;

        private List<TaskStep> steps = new ArrayList<>();
        /**
         * All three values are milliseconds, and zero means none.
         */
        private long timeout = 0;
        private long delay = 0;
        private long interval = 0;

        private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;

        public TaskBuilder setFallbackThread(TaskExecutor thread)
        {
            this.fallbackThread = thread;

            return this;
        }

        public TaskBuilder setThread(TaskExecutor thread)
        {
            this.thread = thread;

            return this;
        }

        public TaskBuilder onSuccess(Block block)
        {
            onSuccess = TaskStep.newBuilder()
                    .setBlock(block)
                    .build();

            return this;
        }

        /**
         * The failure step receives the Throwable as its value, and ErrorBlock passes it on to
         * handle.
         */
        public TaskBuilder onFailure(final ErrorBlock block)
        {
            onFailure = TaskStep.newBuilder()
                    .setBlock(block)
                    .build();

            return this;
        }

        public TaskBuilder addStep(Block block)
        {
            TaskStep step = TaskStep.newBuilder()
                    .setBlock(block)
                    .build();

            steps.add(step);

            return this;
        }

        public TaskBuilder addStep(TaskStep.TaskStepBuilder builder)
        {
            steps.add(builder.build());

            return this;
        }

        public TaskBuilder addStep(final Runnable runnable)
        {
            // A null Runnable adds a step with a null block, which build's block check then
            // examines.
            if(runnable == null)
            {
                return addStep((Block) null);
            }

            // The wrapper ignores the previous result and passes null on to the next step.
            return addStep(new VoidBlock()
            {
                @Override
                public void execute() throws Throwable
                {
                    runnable.run();
                }
            });
        }

        public <T> TaskBuilder addStep(final Callable<T> callable)
        {
            if(callable == null)
            {
                return addStep((Block) null);
            }
            // The wrapper ignores the previous result and passes the Callable's value on to the
            // next step.
            return addStep(new ResultBlock<T>()
            {
                @Override
                public T call() throws Exception
                {
                    return callable.call();
                }
            });
        }

        public TaskBuilder then(Block block)
        {
            return addStep(block);
        }

        public TaskBuilder then(Runnable runnable)
        {
            return addStep(runnable);
        }

        public TaskBuilder then(Callable callable)
        {
            return addStep(callable);
        }

        public TaskBuilder then(TaskStep.TaskStepBuilder builder)
        {
            return addStep(builder);
        }

        public TaskBuilder setTimeout(long timeout)
        {
            this.timeout = timeout;

            return this;
        }

        public TaskBuilder setDelay(long delay)
        {
            this.delay = delay;

            return this;
        }

        public TaskBuilder setInterval(long interval)
        {
            this.interval = interval;

            return this;
        }

        public TaskBuilder setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler)
        {
            this.uncaughtExceptionHandler = handler;

            return this;
        }

        /**
         * Validation failures never escape: any Exception thrown by the checks becomes the stored
         * error, and run reports it later. Default executors are applied before the checks run.
         */
        public Task build()
        {
            try
            {
                if(thread == null)
                {
                    thread = ThreadPools.getBackgroundPool();
                }

                applyDefaultThreads(thread);

                Validator.notNullNorEmpty(steps, "TaskSteps");

                for(TaskStep step : steps)
                {
                    validateStep("TaskStep", step);
                }

                validateStep("onSuccess", onSuccess);
                validateStep("onFailure", onFailure);

                Validator.notNull(timeout, "Task Timeout");
                Validator.notNull(delay, "Task Delay");
                Validator.notNull(interval, "Task Interval");
                Validator.isNotNegative(timeout, "Task Timeout");
                Validator.isNotNegative(delay, "Task Delay");
                Validator.isNotNegative(interval, "Task Interval");
            }
            catch(Exception e)
            {
                error = new DataException("Invalid Task", e);
            }

            return new Task(this);
        }

        /**
         * Ordinary steps get defaultThread, while success and failure steps prefer fallbackThread
         * when it is set. Only steps with no executor are changed, and setThread also records the
         * change in each step's builder, so copies keep it.
         */
        private void applyDefaultThreads(TaskExecutor defaultThread)
        {
            for(TaskStep step : steps)
            {
                if(step.getThread() == null)
                {
                    step.setThread(defaultThread);
                }
            }

            if(onSuccess != null)
            {
                if(onSuccess.getThread() == null)
                {
                    TaskExecutor thread = defaultThread;

                    if(fallbackThread != null)
                    {
                        thread = fallbackThread;
                    }

                    onSuccess.setThread(thread);
                }
            }

            if(onFailure != null)
            {
                if(onFailure.getThread() == null)
                {
                    TaskExecutor thread = defaultThread;

                    if(fallbackThread != null)
                    {
                        thread = fallbackThread;
                    }

                    onFailure.setThread(thread);
                }
            }
        }

        private void validateStep(String name, TaskStep step)
        {
            if(step != null)
            {
                Validator.notNull(step.getThread(), name + "thread");
                Validator.notNull(step.getBlock(), name + "block");
                Validator.isNotNegative(step.getTimeout(), name + "timeout");
            }
        }

        /**
         * Utility for build() and run().
         */
        public Task buildAndRun()
        {
            Task task = build();
            task.run();
            return task;
        }

        /**
         * Utility for build() and start().
         */
        public Task buildAndStart()
        {
            Task task = build();
            task.start();
            return task;
        }

        /**
         * The copy leaves out the thread, fallback thread and error.
         */
        private TaskBuilder copy()
        {
            // The copy goes straight to the Task constructor without build, so defaults and
            // validation are not applied again.
            TaskBuilder copy = new TaskBuilder();
            LinkedList<TaskStep> copySteps = new LinkedList<>();

            for(TaskStep step : steps)
            {
                // Steps are copied because each one can execute only once. Success and failure
                // steps are copied below for the same reason.
                copySteps.add(step.copy());
            }

            copy.steps = copySteps;
            copy.onSuccess = onSuccess != null ? onSuccess.copy() : null;
            copy.onFailure = onFailure != null ? onFailure.copy() : null;
            copy.timeout = timeout;
            copy.delay = delay;
            copy.interval = interval;
            copy.uncaughtExceptionHandler = uncaughtExceptionHandler;

            return copy;
        }
    }
}
