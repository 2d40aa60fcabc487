/*
 * Adapts a Throwable-taking Block into an error handler: apply passes the error to handle and
 * always returns null.
 */
package com.nornera.android.core.internal;

/**
 * Abstraction of a block for error handling
 */

public abstract class ErrorBlock implements Block<Throwable, Void>
{
    @Override
    public Void apply(Throwable value) throws Throwable
    {
        Throwable from = value;

        handle(from);

        return null;
    }

    public abstract void handle(Throwable error) throws Throwable;
}
