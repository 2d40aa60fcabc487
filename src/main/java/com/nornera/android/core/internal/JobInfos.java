/*
 * Builds a Job from a TaskInfo and declares the conversions between Job and the platform JobInfo.
 * It also holds two public string constants for extra keys.
 */
package com.nornera.android.core.internal;

import android.app.job.JobInfo;
import android.content.Context;

import com.nornera.android.core.log.Logger;

/**
 * Helper class to convert {@link Job} from/to
 * {@link android.app.job.JobInfo}.
 */
public final class JobInfos
{
    private static final String LOG_TAG = Logger.getTag(JobInfos.class);

    public static final String EXTRA_JOB_BUNDLE = "com.nornera.android.core.schedulers.job_scheduler.EXTRA_JOB_BUNDLE";
    public static final String EXTRA_JOB_ACTION = "com.nornera.android.core.schedulers.job_scheduler.EXTRA_JOB_ACTION";

    public static Job toJob(TaskInfo taskInfo)
    {
        Job.JobBuilder jobBuilder = new Job.JobBuilder();
        // The task's periodic flag, not its interval, picks the branch, and fields of the branch
        // not taken stay unset and default to 0. Periodic true with interval 0 gives a Job with
        // interval 0 whose isPeriodic is false. Periodic false with interval 60000 drops the
        // interval.
        if (taskInfo.isPeriodic())
        {
            jobBuilder.setInterval(taskInfo.getInterval());
        }
        else
        {
            jobBuilder.setLatency(taskInfo.getLatency());
            jobBuilder.setMaxExecutionDelay(taskInfo.getMaxExecutionDelay());
        }

        jobBuilder
                .setJobId(taskInfo.getJobId())
                .setAction(taskInfo.getAction())
                .setBackoffPolicy(taskInfo.getBackoffPolicy())
                .setNetworkType(taskInfo.getNetworkType())
                .setRequiresCharging(taskInfo.isRequiresCharging())
                .setRecipientClass(taskInfo.getJobServiceClass())
                .setExtras(taskInfo.getExtras());
        return jobBuilder.build();
    }

    // Not supported: always returns null.
    public static JobInfo toJobInfo(Context context, Job job)
    {
        return null;
    }

    // Not supported: always returns null.
    public static Job fromJobInfo(JobInfo jobInfo)
    {
        return null;
    }
}
