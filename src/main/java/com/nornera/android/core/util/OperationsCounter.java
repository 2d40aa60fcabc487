package com.nornera.android.core.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helper class to perform an operation once all other operations are complete.
 */
public abstract class OperationsCounter
{

    /**
     * Stays null until setAmountOfOperations is called; finishOperation throws before that.
     */
    private AtomicInteger remaining;

    protected OperationsCounter()
    {
    }

    /**
     * Makes the counter count an operation and triggers onOperationsFinished if there are no other operations to count.
     */
    public void finishOperation()
    {
        // Fires only at exactly zero, so extra calls past the count never fire it again.
        if (remaining.decrementAndGet() == 0)
        {
            onOperationsFinished();
        }
    }

    /**
     * Sets how many operations should the counter wait before triggering onOperationsFinished
     *
     * @param amountOfOperations the amount of operations to wait
     */
    public void setAmountOfOperations(int amountOfOperations)
    {
        remaining = new AtomicInteger(amountOfOperations);
    }

    protected abstract void onOperationsFinished();

}
