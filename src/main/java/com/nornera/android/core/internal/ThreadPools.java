/*
 * Holds process-wide executors, created in the static initializer: one main-thread executor and
 * three wrapped pools. Each wrapped pool pairs a ThreadPool with a one-core ScheduledPool whose
 * thread names add "_Scheduled". reset shuts down every executor, waits up to a second for each,
 * then builds fresh instances. References obtained before a reset therefore point at shut-down
 * executors.
 */
package com.nornera.android.core.internal;

import com.nornera.android.core.util.NamedThreadFactory;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools
{
    /**
     * Milliseconds that reset waits for each executor to terminate. Waiting stops after this even
     * if tasks are still running.
     */
    private static final long terminationTimeout = 1000;

    private static String poolName = "NorneRaThreadPools";
    private static TaskExecutor mainThread;
    private static ExecutorWrapper backgroundPool;
    private static ExecutorWrapper limitedBackgroundPool;
    private static ExecutorWrapper timeoutPool;

    private static List<ExecutorWrapper> pools;

    static
    {
        initPools();
    }

    private ThreadPools()
    {
    }

    private static void initPools()
    {
        mainThread = new MainThreadExecutor();

        // A SynchronousQueue with no thread limit means each submission is handed to an idle
        // thread or to a new one.
        backgroundPool = createPool("_Background",
                Integer.MAX_VALUE,
                new SynchronousQueue<Runnable>(),
                true);

        // LimitedQueue refuses offers once it holds two tasks, which makes the pool add threads up
        // to six. For example, with one busy worker and two queued tasks, the next submission
        // starts a second thread.
        limitedBackgroundPool = createPool("_LimitedBackground",
                6,
                new LimitedQueue<Runnable>(),
                true);

        // The timeout pool does not allow inline runs.
        timeoutPool = createPool("_Timeout",
                Integer.MAX_VALUE,
                new SynchronousQueue<Runnable>(),
                false);

        pools = Arrays.asList(backgroundPool, limitedBackgroundPool, timeoutPool);
    }

    private static ExecutorWrapper createPool(String poolSuffix, int maximumPoolSize, BlockingQueue<Runnable> workQueue, boolean allowInlineRun)
    {
        // With a core size of zero, every thread of the plain pool ends after 60 seconds of
        // idleness.
        ThreadPool threadPool = new ThreadPool(0, maximumPoolSize, workQueue, new NamedThreadFactory(poolName + poolSuffix), new QueueingRejectionHandler());
        ScheduledPool scheduledThreadPool = new ScheduledPool(1, new NamedThreadFactory(poolName + poolSuffix + "_Scheduled"), new QueueingRejectionHandler());

        return new ExecutorWrapper(poolSuffix, threadPool, scheduledThreadPool, allowInlineRun);
    }

    public static void reset() throws InterruptedException
    {
        for(ExecutorWrapper pool : pools)
        {
            ExecutorService executor = pool.getExecutor();
            executor.shutdownNow();
            executor.awaitTermination(terminationTimeout, TimeUnit.MILLISECONDS);

            ScheduledExecutorService scheduledExecutor = pool.getScheduledExecutor();
            scheduledExecutor.shutdownNow();
            scheduledExecutor.awaitTermination(terminationTimeout, TimeUnit.MILLISECONDS);
        }

        initPools();
    }

    public static ExecutorWrapper getBackgroundPool()
    {
        return backgroundPool;
    }

    public static ExecutorWrapper getTimeoutPool()
    {
        return timeoutPool;
    }

    public static ExecutorWrapper getLimitedBackgroundPool()
    {
        return limitedBackgroundPool;
    }

    public static TaskExecutor getMainThread()
    {
        return mainThread;
    }

    /**
     * Refusing offer is what makes ThreadPoolExecutor grow beyond its core size. put, which the
     * rejection handler uses, is not overridden, so the queue itself has no bound.
     */
    private static class LimitedQueue<T> extends LinkedBlockingQueue<T>
    {

        private static final long serialVersionUID = -6903933921423432194L;

        @Override
        public boolean offer(T e)
        {
            // accept jobs only if there is at most one job in the queue
            return this.size() <= 1 && super.offer(e);
        }

    }

    /**
     * A rejected task is put on the executor's queue instead of failing. With a SynchronousQueue,
     * put blocks the submitting thread until another thread takes the task.
     */
    private static class QueueingRejectionHandler implements RejectedExecutionHandler
    {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
        {
            try
            {
                // this will block if the queue is full
                executor.getQueue().put(r);
            }
            catch(InterruptedException e)
            {
                // The interrupt flag is restored, and the task is then not queued at all.
                Thread.currentThread().interrupt();
            }
        }
    }
}
