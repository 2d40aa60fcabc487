package com.nornera.android.core.internal;

/**
 * A bundle for all possible task options
 */
public class TaskOptions
{
    private long delay;
    private long timeout;
    private long interval;
    private ErrorCallback callback;
    /**
     * Synchronous lets an executor run the task on the calling thread when its rules allow it.
     */
    private boolean synchronous;

    public TaskOptions()
    {
        delay = 0;
        timeout = 0;
        interval = 0;
        callback = null;
        synchronous = false;
    }

    public long getDelay()
    {
        return delay;
    }

    public long getTimeout()
    {
        return timeout;
    }

    public long getInterval()
    {
        return interval;
    }

    public ErrorCallback getCallback()
    {
        return callback;
    }

    public boolean isSynchronous()
    {
        return synchronous;
    }

    public void setDelay(long delay)
    {
        this.delay = delay;
    }

    public void setTimeout(long timeout)
    {
        this.timeout = timeout;
    }

    public void setInterval(long interval)
    {
        this.interval = interval;
    }

    public void setCallback(ErrorCallback callback)
    {
        this.callback = callback;
    }

    public void setSynchronous(boolean synchronous)
    {
        this.synchronous = synchronous;
    }

    /**
     * Helper method to create a synchronous option set
     *
     * @return new TaskOptions with parameter {@code synchronous} set to true
     */
    public static TaskOptions createSynchronous()
    {
        TaskOptions options = new TaskOptions();
        options.setSynchronous(true);
        return options;
    }

    /**
     * The interface used to notify callers of errors occurring with the task
     */
    public interface ErrorCallback
    {
        void onError(Throwable e);
    }
}
