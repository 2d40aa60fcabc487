package com.nornera.android.core.internal;

/**
 * Convenience abstraction over a network request that abstracts task details and allow consumers to attempt to cancel the request.
 */
public final class RequestFuture<T>
{

    private CancelableTask task;

    private Task pendingCall;

    private final Request<T> request;

    /**
     * Null until markRunning; isActive treats null and RUNNING alike.
     */
    private RequestState state;

    RequestFuture(Request<T> request)
    {
        this.request = request;
    }

    /**
     * Finalize this future to set the state to {@code FINISHED} unless {@code CANCELED}, then kill the network call.
     */
    public synchronized void finish()
    {
        // CANCELED is terminal and is never overwritten here.
        if (state != RequestState.CANCELED)
        {
            state = RequestState.FINISHED;
        }

        // Stops the network call if it is still in flight.
        if (task != null && !task.isDone())
        {
            task.cancel();
        }
    }

    public synchronized boolean isFinished()
    {
        return state == RequestState.FINISHED;
    }

    public synchronized boolean isActive() {
        return state != RequestState.CANCELED && state != RequestState.FINISHED;
    }

    synchronized boolean tryFinish() {
        // Check and finish happen under one lock, so only one caller gets true.
        boolean active = isActive();

        if (active) {
            finish();
        }
        return active;
    }

    public synchronized void markRunning() {
        if (state != RequestState.CANCELED) {
            state = RequestState.RUNNING;
        }
    }

    /**
     * Allow to force cancelation of the request.
     */
    @SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
    public void cancel()
    {
        synchronized (this)
        {
            // Overrides any state, including FINISHED.
            state = RequestState.CANCELED;

            if (pendingCall != null)
            {
                pendingCall.cancel();
            }

            if (task != null)
            {
                task.cancel();
            }
            synchronized (this)
            {
                // Wakes threads waiting on this future's monitor.
                notifyAll();
            }
        }
    }

    public Request<T> getRequest()
    {
        return request;
    }

    CancelableTask getTask()
    {
        return task;
    }

    synchronized void setTask(CancelableTask task) {
        this.task = task;
    }

    void setPendingCall(Task task)
    {
        this.pendingCall = task;
    }
}
