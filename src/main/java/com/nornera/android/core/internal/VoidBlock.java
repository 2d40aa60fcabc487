package com.nornera.android.core.internal;

/**
 * Abstraction of a block with no input value and no return
 */
public abstract class VoidBlock implements Block
{
    @Override
    public Object apply(Object value) throws Throwable
    {
        // The cast throws ClassCastException if the previous step returned a value other than
        // null.
        return invokeBlock((Void) value);
    }

    public Void invokeBlock(Void value) throws Throwable
    {
        execute();

        return null;
    }

    public abstract void execute() throws Throwable;
}
