/*
 * Builds a Job from a TaskInfo by copying its settings into a Job.Builder and building once at the
 * end; which timing values are copied depends on whether the task is periodic.
 */
package com.nornera.android.core.schedulers.job_scheduler;

import android.app.job.JobInfo;
import android.content.Context;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.schedulers.TaskInfo;

public final class JobConverter
{

    private static final String logTag = Logger.makeTag(JobConverter.class);

    public static final String EXTRA_JOB_ACTION = "com.nornera.android.core.schedulers.job_scheduler.EXTRA_JOB_ACTION";
    public static final String EXTRA_JOB_BUNDLE = "com.nornera.android.core.schedulers.job_scheduler.EXTRA_JOB_BUNDLE";

    public static JobInfo toJobInfo(Context context, Job job)
    {
        return null;
    }

    public static Job fromTaskInfo(TaskInfo taskInfo)
    {
        Job.Builder builder = new Job.Builder();

        // Only the timing fields for the task's kind are set: a periodic task passes its interval,
        // a one-shot task its latency and maximum execution delay, and the other kind's values are
        // never copied.
        if (taskInfo.isPeriodic())
        {
            builder.setInterval(taskInfo.getInterval());
        }
        else
        {
            builder.setLatency(taskInfo.getLatency());
            builder.setMaxExecutionDelay(taskInfo.getMaxExecutionDelay());
        }

        builder
                .setId(taskInfo.getJobId())
                .setAction(taskInfo.getAction())
                .setBackoffPolicy(taskInfo.getBackoffPolicy())
                .setNetworkType(taskInfo.getNetworkType())
                .setRequiresCharging(taskInfo.requiresCharging())
                .setRecipientClass(taskInfo.getRecipientClass())
                .setExtras(taskInfo.getExtras());

        return builder.build();
    }

    public static Job fromJobInfo(JobInfo info)
    {
        return null;
    }

}
