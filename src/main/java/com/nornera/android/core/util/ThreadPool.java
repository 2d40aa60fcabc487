package com.nornera.android.core.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ThreadPool
{
    private static ThreadPoolExecutor mainExecutor;
    private static ThreadPoolExecutor imageExecutor;
    private static ScheduledExecutorService scheduledExecutor;
    private static Handler mainHandler;
    private static String poolNamePrefix = "NorneRa";

    static
    {
        initialize();
    }

    private ThreadPool()
    {
    }

    // Uses execute rather than submit, so an exception thrown by the task reaches the worker
    // thread's uncaught handler instead of being captured in a Future.
    public static void execute(final Runnable runnable, boolean isFromImageLoad)
    {
        if (isFromImageLoad)
        {
            imageExecutor.execute(runnable);
        }
        else
        {
            mainExecutor.execute(runnable);
        }
    }

    /**
     * Executes a task in the main thread pool (never in background)
     *
     * @param runnable The task to execute
     */
    public static void execute(final Runnable runnable)
    {
        // submit wraps the task in a Future that is discarded, so any exception thrown by the
        // runnable is silently swallowed.
        mainExecutor.submit(runnable);
    }

    /**
     * Executes a task in the main thread pool (never in background)
     *
     * @param runnable The task to execute
     */
    public static void execute(final Runnable runnable, final Thread.UncaughtExceptionHandler handler)
    {
        mainExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    runnable.run();
                }
                catch (Throwable t)
                {
                    // Catching Throwable here routes every failure, including Errors, to the
                    // caller's handler; the worker thread itself keeps running.
                    handler.uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    /**
     * Executes a task in the main thread pool (never in background)
     *
     * @param callable The task to execute
     */
    public static <T> Future<T> submit(final Callable<T> callable)
    {
        return ThreadPool.submit(callable, false);
    }

    /**
     * Executes a task in the image loader thread pool or in the main thread pool
     *
     * @param callable The task to execute
     */
    public static <T> Future<T> submit(final Callable<T> callable, boolean isFromImageLoad)
    {
        return isFromImageLoad ? imageExecutor.submit(callable) : mainExecutor.submit(callable);
    }

    /**
     * Executes a task in background if on main thread. If on another background thread the task
     * will be executed immediately on this thread.
     *
     * @param runnable The task to execute
     */
    public static void executeInBackground(final Runnable runnable)
    {
        // On a background thread the task runs synchronously on the caller, so it may block the
        // caller and will see its thread-local state.
        if (Validator.isMainThread())
        {
            execute(runnable);
        }
        else
        {
            runnable.run();
        }
    }

    /**
     * Executes a task in the main thread. If already on the main thread, the task will be executed
     * immediately, otherwise, the task will be posted to the main queue.
     *
     * @param runnable The task to execute
     */
    public static void executeInMain(final Runnable runnable)
    {
        if (!Validator.isMainThread())
        {
            executeInMainAt(runnable, 0, TimeUnit.MILLISECONDS);
        }
        else
        {
            runnable.run();
        }
    }

    /**
     * Posts a task in the main handler queue.
     *
     * @param runnable The task to post
     */
    public static void postOnMain(final Runnable runnable)
    {
        executeInMainAt(runnable, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Executes a runnable on the main thread after the specified delay.<br>
     *
     * @param runnable The task to execute in the main thread
     * @param delay  Delay before executing
     * @param unit   Time unit
     */
    public static void executeInMainAt(final Runnable runnable, long delay, TimeUnit unit)
    {
        // Converted to milliseconds because Handler.postDelayed only takes milliseconds; for
        // example, 2 SECONDS becomes 2000.
        if (unit != TimeUnit.MILLISECONDS)
        {
            delay = unit.toMillis(delay);
        }

        // A zero or negative delay is posted without delay, so it still runs on a later pass of
        // the main looper, never inline.
        if (delay > 0)
        {
            mainHandler.postDelayed(runnable, delay);
        }
        else
        {
            mainHandler.post(runnable);
        }
    }

    /**
     * Executes a runnable at a specified time. The method executes the runnable in an available
     * thread at the specified time and doesn't block until that time
     *
     * @param runnable The task to execute
     * @param delay    Delay before executing
     * @param unit     Time unit
     */
    public static ScheduledFuture<?> executeAt(final Runnable runnable, long delay,
            TimeUnit unit)
    {
        return scheduledExecutor.schedule(runnable, delay, unit);
    }

    /**
     * Executes a runnable at a specified time. The method executes the runnable in an available
     * thread at the specified time and doesn't block until that time
     *
     * @param runnable The task to execute
     * @param delay    Delay before executing
     */
    public static ScheduledFuture<?> executeAt(final Runnable runnable, long delay)
    {
        return scheduledExecutor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Executes a given task in a fixed rate with a fixed delay
     *
     * @param runnable The runnable to execute
     * @param delay    Initial delay in milliseconds
     * @param rate     Rate in milliseconds
     */
    public static ScheduledFuture<?> executeAtFixedRate(final Runnable runnable, long delay,
            long rate)
    {
        return scheduledExecutor
                .scheduleAtFixedRate(runnable, delay, rate, TimeUnit.MILLISECONDS);
    }

    /**
     * Creates thread pool
     */
    private static void createExecutors()
    {
        // Core 0 with a SynchronousQueue means every task is handed straight to an idle thread or
        // a new one, so this pool never queues and has no practical thread cap; idle threads die
        // after 60 seconds.
        mainExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue(), new NamedThreadFactory(poolNamePrefix + "_MainPool"));

        // With 2 core threads, the queue holds at most two waiting tasks before the pool grows
        // toward 6 threads; once 6 are busy, the reject handler blocks the caller until the queue
        // has room.
        imageExecutor = new ThreadPoolExecutor(2, 6, 60L, TimeUnit.SECONDS,
                new BoundedOfferQueue(), new NamedThreadFactory(poolNamePrefix + "_ImageLoader"),
                new QueueOnRejectHandler());
    }

    /**
     * Initializes the thread pool
     */
    private static void initialize()
    {
        createExecutors();
        // A single thread runs every scheduled task, so a long-running task delays all the others
        // queued behind it.
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    // Interrupts running tasks and waits up to one second per pool, then creates new pools; tasks
    // still running after the timeout keep going on the old, shut-down executors.
    public static void waitForThreadsToFinish() throws InterruptedException
    {
        mainExecutor.shutdownNow();
        mainExecutor.awaitTermination(1000, TimeUnit.MILLISECONDS);
        
        imageExecutor.shutdownNow();
        imageExecutor.awaitTermination(1000, TimeUnit.MILLISECONDS);
        
        createExecutors();
    }

    private static class BoundedOfferQueue<T> extends LinkedBlockingQueue<T> 
    {
        @Override
        public boolean offer(T t)
        {
            // Refusing the offer once two items are waiting makes ThreadPoolExecutor start a new
            // thread instead of queueing, because it only grows past the core size when offer
            // fails.
            return size() <= 1 && super.offer(t);
        }
    }

    private static class QueueOnRejectHandler implements RejectedExecutionHandler 
    {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) 
        {
            try 
            {
                // put() bypasses the size check in BoundedOfferQueue.offer, so a rejected task
                // always ends up queued, and the submitting thread blocks until there is space.
                executor.getQueue().put(r);
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag so the caller can still see it; the task is dropped
                // in this case.
                Thread.currentThread().interrupt();
            }
        }
    }
    
	// Each call creates a new executor, which the caller owns and must shut down. Because its
	// queue is unbounded, it never grows beyond its single core thread.
	public static ThreadPoolExecutor cacheExecutor()
    {
        return new ThreadPoolExecutor(1, 5, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue(),
                new NamedThreadFactory(poolNamePrefix + "_Cache"));
    }
}
