/*
 * Groups the calls for scheduling a Job, reading a pending Job by its integer id and cancelling by
 * id, each given a Context.
 */
package com.nornera.android.core.schedulers.job_scheduler;

import android.content.Context;

public class JobSchedulerWrapper
{

    public boolean schedule(Context context, Job job)
    {
        return false;
    }

    public Job getPendingJob(Context context, int jobId)
    {
        return null;
    }

    public void cancel(Context context, int jobId)
    {

    }

}
