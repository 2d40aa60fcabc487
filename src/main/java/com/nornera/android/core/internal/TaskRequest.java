/*
 * Abstract BaseRequest that subclasses complete by supplying its RequestExecutor and accepting a
 * callback and a value.
 */
package com.nornera.android.core.internal;

public abstract class TaskRequest<T> extends BaseRequest<T>
{
    protected TaskRequest()
    {
    }

    public abstract RequestExecutor getExecutor();

    public abstract void setCallback(HttpRequest callback);
    public abstract void setValue(T value);
}
