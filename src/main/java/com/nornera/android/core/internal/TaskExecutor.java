package com.nornera.android.core.internal;

/**
 * An interface representing a task executor.
 */
public interface TaskExecutor
{
    /**
     * Executes a task
     *
     * @param command the task to be executed
     */
    void execute(Runnable command);

    /**
     * Executes a task with options
     *
     * @param command the task to be executed
     * @param options the options bundle
     */
    void execute(Runnable command, TaskOptions options);
}
