package com.nornera.android.core.internal;

/**
 * Abstraction of a block with an input value and no return
 */
public abstract class ValueBlock<ParameterType> implements Block
{
    @Override
    public Object apply(Object value) throws Throwable
    {
        // Unchecked cast: a wrong input type fails only where the value is used as ParameterType.
        ParameterType from = (ParameterType) value;

        return invoke(from);
    }

    /**
     * Always returns null, so the next step receives null.
     */
    public Void invoke(ParameterType value) throws Throwable
    {
        accept(value);

        return null;
    }

    public abstract void accept(ParameterType value) throws Throwable;
}
