/*
 * Wraps one possibly null RequestHandle together with its listeners. Instances come only from
 * get(), and cancel(), isTerminated() and isFinished() all pass through to the handle.
 */
package com.nornera.android.core.communication;

import com.nornera.android.core.communication.interfaces.RequestListener;

import java.util.ArrayList;

/**
 * The request wrapper
 */

public final class Request
{
    /**
     * May be null; cancel(), isTerminated() and isFinished() check for that.
     */
    private RequestHandle handle;
    private ArrayList<RequestListener> listeners;

    private Request(final RequestHandle handle)
    {
        this.handle = handle;
        this.listeners = new ArrayList<RequestListener>();
    }

    public void cancel()
    {
        if (handle != null)
        {
            handle.cancel();
        }
    }

    public static Request get(final RequestHandle handle)
    {
        return new Request(handle);
    }

    public boolean isTerminated()
    {
        // With no handle the request counts as terminated, yet isFinished() reports false for the
        // same case.
        return handle == null || !handle.isRunning();
    }

    public boolean isFinished()
    {
        return handle != null && handle.isFinished();
    }

    public void addListener(RequestListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Hands back the backing list itself, so callers that change it change this request's
     * listeners.
     */
    public ArrayList<RequestListener> getListeners()
    {
        return listeners;
    }
}
