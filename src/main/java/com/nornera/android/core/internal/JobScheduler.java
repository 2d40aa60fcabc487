/*
 * Offers job lookup, scheduling and cancelling by id; as written, getJob returns null, schedule
 * returns false and cancel does nothing.
 */
package com.nornera.android.core.internal;

import android.content.Context;

public class JobScheduler
{
    public Job getJob(Context context, int jobId)
    {
        return null;
    }

    public boolean schedule(Context context, Job job)
    {
        return false;
    }

    public void cancel(Context context, int jobId)
    {

    }
}
