package com.nornera.android.core.internal;

/**
 * Base interface for the block abstraction
 */

public interface Block<ParameterType, ReturnType>
{
    /**
     * Receives the previous step's result, or null for the first step.
     */
    public ReturnType apply(ParameterType value) throws Throwable;
}
