package com.nornera.android.core.internal;

/**
 * Abstraction of a block with no input value and a return
 */

public abstract class ResultBlock<ReturnType> implements Block
{
    @Override
    public Object apply(Object value) throws Throwable
    {
        // Any value other than null fails this cast, so this block can only follow a step that
        // returned null, or be the first step.
        return invokeBlock((Void) value);
    }

    public ReturnType invokeBlock(Void value) throws Throwable
    {
        return call();
    }

    public abstract ReturnType call() throws Throwable;
}
