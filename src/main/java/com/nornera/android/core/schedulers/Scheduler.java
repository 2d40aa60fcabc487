package com.nornera.android.core.schedulers;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.schedulers.alarm.AlarmHelper;
import com.nornera.android.core.schedulers.alarm.AlarmInfo;
import com.nornera.android.core.schedulers.job_scheduler.JobSchedulerWrapper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Static entry point that routes each task either to the job scheduler path or to alarms. Since
 * isJobSchedulerSupported returns false here, every call takes the alarm path.
 */
public class Scheduler
{
    private static final AtomicReference<Scheduler> instance = new AtomicReference<>();

    protected JobSchedulerWrapper mJobSchedulerWrapper;

    /**
     * Stores the context in AppContext before anything else, because the alarm methods below read
     * AppContext.get() rather than a field.
     */
    Scheduler(final Context context)
    {
        AppContext.set(context);
        mJobSchedulerWrapper = new JobSchedulerWrapper();
    }

    /**
     * Lazily creates the shared instance. Two racing threads may each build a Scheduler, but
     * compareAndSet keeps only the first, and both threads then return that same one.
     */
    public static Scheduler getInstance(final Context context)
    {
        Scheduler schedulerInstance = instance.get();
        if (schedulerInstance == null)
        {
            // The losing Scheduler is still constructed, so its constructor's AppContext.set call
            // runs for both racers.
            instance.compareAndSet(null, new Scheduler(context));
            schedulerInstance = instance.get();
        }
        return schedulerInstance;
    }

    /**
     * Schedules a task.
     *
     * @param context  {@link Context}
     * @param taskInfo {@link TaskInfo}
     * @return {@code true} if the scheduling was successful, {@code false} otherwise
     */
    public static boolean schedule(final Context context, final TaskInfo taskInfo)
    {
        return getInstance(context).scheduleTask(taskInfo);
    }

    /**
     * Cancels a scheduled task.
     *
     * @param context           {@link Context}
     * @param taskToBeCancelled {@link TaskInfo} of the task that must be cancelled.
     */
    public static void cancel(final Context context, final TaskInfo taskToBeCancelled)
    {
        getInstance(context).cancelTask(taskToBeCancelled);
    }

    /**
     * Gets if a specific task is scheduled
     *
     * @param context  {@link Context}
     * @param taskInfo {@link TaskInfo} of the task
     * @return true if it is scheduled or false if not
     */
    public static boolean isTaskScheduled(final Context context, final TaskInfo taskInfo)
    {
        return getInstance(context).isScheduled(taskInfo);
    }

    private boolean scheduleTask(final TaskInfo taskInfo)
    {
        // The same support check also decides cancelTask and isScheduled, so a task is always
        // cancelled and queried on the path that scheduled it.
        return isJobSchedulerSupported() ? scheduleJob(taskInfo) : enableAlarmForTask(taskInfo);
    }

    private void cancelTask(final TaskInfo task)
    {
        if (isJobSchedulerSupported())
        {
            cancelJob(task);
        } else
        {
            disableAlarmForTask(task);
        }
    }

    private boolean isScheduled(final TaskInfo task)
    {
        return isJobSchedulerSupported() ? isJobScheduled(task) : isAlarmForTaskActivated(task);
    }

    private boolean enableAlarmForTask(final TaskInfo taskInfo)
    {
        AlarmInfo alarmInfo = AlarmInfo.fromTaskInfo(taskInfo);
        return AlarmHelper.enableAlarm(AppContext.get(), taskInfo.getAlarmCode(), alarmInfo);
    }

    private void disableAlarmForTask(final TaskInfo taskToBeCancelled)
    {
        AlarmHelper.disableAlarm(AppContext.get(), taskToBeCancelled.getAlarmCode());
    }

    private boolean isAlarmForTaskActivated(final TaskInfo taskInfo)
    {
        return AlarmHelper.isAlarmActivated(AppContext.get(), taskInfo.getAlarmCode());
    }

    private boolean scheduleJob(final TaskInfo task)
    {
        return false;
    }

    private void cancelJob(final TaskInfo task)
    {
    }

    private boolean isJobScheduled(final TaskInfo task)
    {
        return false;
    }

    boolean isJobSchedulerSupported()
    {
        return false;
    }

    /**
     * Clears the shared instance so the next getInstance builds a new one with a fresh
     * JobSchedulerWrapper.
     */
    public static void reset()
    {
        instance.set(null);
    }
}
