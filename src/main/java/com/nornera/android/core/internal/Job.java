/*
 * Holds the settings for one scheduled job: an id, a repeat interval or a start latency with a
 * latest-run delay, network and charging conditions, a backoff policy, a recipient class, an
 * action and extras. Because the constructor is private, a Job can only be created through
 * JobBuilder, which JobInfos.toJob fills from a TaskInfo. There are no setters, so a built Job
 * keeps its values. The getters for scheduling conditions are package-private, leaving only id,
 * interval, action and extras visible outside the package.
 */
package com.nornera.android.core.internal;

import com.nornera.android.core.util.PersistentBundle;

/**
 * Model for a JobScheduler service
 */
public class Job
{
    private int jobId;
    /**
     * Holds whatever int was set; the TaskInfo BACKOFF_ constants are the values defined for it.
     */
    private int backoffPolicy;
    private long interval;
    private long maxExecutionDelay;
    private long latency;
    /**
     * Holds the int that was set; the TaskInfo NETWORK_ constants, 0 to 3, are the values defined
     * for it.
     */
    private int networkType;
    private boolean requiresCharging;
    private Class<?> recipientClass;
    private String action;
    private PersistentBundle extras;

    /**
     * Every builder field is boxed, so an unset one is null and gets a default here. Id, interval,
     * latency, backoff and maximum delay default to 0, network to TaskInfo.NETWORK_ANY and
     * charging to false. The backoff default 0 is the same value as TaskInfo.BACKOFF_LINEAR.
     */
    private Job(JobBuilder builder)
    {
        this.jobId = (builder.jobId != null) ? builder.jobId : 0;
        this.interval = (builder.interval != null) ? builder.interval : 0;
        this.latency = (builder.latency != null) ? builder.latency : 0;
        this.action = builder.action;
        this.recipientClass = builder.recipientClass;
        this.extras = builder.extras;
        this.backoffPolicy = (builder.backoffPolicy != null) ? builder.backoffPolicy : 0;
        this.networkType = (builder.networkType != null) ? builder.networkType : TaskInfo.NETWORK_ANY;
        this.maxExecutionDelay = (builder.maxExecutionDelay != null) ? builder.maxExecutionDelay : 0L;
        this.requiresCharging = (builder.requiresCharging != null) ? builder.requiresCharging : false;
    }

    public int getJobId()
    {
        return jobId;
    }

    int getBackoffPolicy()
    {
        return backoffPolicy;
    }

    public long getInterval()
    {
        return interval;
    }

    long getMaxExecutionDelay()
    {
        return maxExecutionDelay;
    }

    long getLatency()
    {
        return latency;
    }

    int getNetworkType()
    {
        return networkType;
    }

    boolean isRequiresCharging()
    {
        return requiresCharging;
    }

    Class<?> getRecipientClass()
    {
        return recipientClass;
    }

    public String getAction()
    {
        return action;
    }

    public PersistentBundle getExtras()
    {
        return extras;
    }

    /**
     * True only for a positive interval, so a Job built from a periodic TaskInfo whose interval is
     * 0 reports false.
     */
    boolean isPeriodic()
    {
        return interval > 0L;
    }

    /**
     * Compares every field except extras, so two jobs that differ only in their extras count as
     * equal and share a hash code.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        Job job = (Job) o;

        if (jobId != job.jobId)
        {
            return false;
        }
        if (backoffPolicy != job.backoffPolicy)
        {
            return false;
        }
        if (interval != job.interval)
        {
            return false;
        }
        if (maxExecutionDelay != job.maxExecutionDelay)
        {
            return false;
        }
        if (latency != job.latency)
        {
            return false;
        }
        if (networkType != job.networkType)
        {
            return false;
        }
        if (requiresCharging != job.requiresCharging)
        {
            return false;
        }
        if (recipientClass != null ? !recipientClass.equals(job.recipientClass) : job.recipientClass != null)
        {
            return false;
        }
        return action != null ? action.equals(job.action) : job.action == null;
    }

    @Override
    public int hashCode()
    {
        int result = jobId;
        result = 31 * result + backoffPolicy;
        result = 31 * result + (int) (interval ^ (interval >>> 32));
        result = 31 * result + (int) (maxExecutionDelay ^ (maxExecutionDelay >>> 32));
        result = 31 * result + (int) (latency ^ (latency >>> 32));
        result = 31 * result + networkType;
        // The boolean contributes 1 or 0, matching the fields that equals checks.
        result = 31 * result + (requiresCharging ? 1 : 0);
        result = 31 * result + (recipientClass != null ? recipientClass.hashCode() : 0);
        result = 31 * result + (action != null ? action.hashCode() : 0);
        return result;
    }

    /**
     * Labels use an m prefix and call the id mId, unlike the field names. Extras are printed even
     * though equality ignores them.
     */
    @Override
    public String toString()
    {
        return "Job{" +
                "mId=" + jobId +
                ", mBackoffPolicy=" + backoffPolicy +
                ", mInterval=" + interval +
                ", mMaxExecutionDelay=" + maxExecutionDelay +
                ", mLatency=" + latency +
                ", mNetworkType=" + networkType +
                ", mRequiresCharging=" + requiresCharging +
                ", mRecipientClass=" + recipientClass +
                ", mAction='" + action + '\'' +
                ", mExtras=" + extras +
                '}';
    }

    /**
     * Boxed fields record whether each setter was called. Setters chain and overwrite, and build
     * may be called repeatedly, each time producing a new Job holding the same extras reference.
     */
    public static class JobBuilder
    {

        private Integer jobId;
        private Long interval;
        private Long latency;
        private String action;
        private Class<?> recipientClass;
        private PersistentBundle extras;
        private Integer backoffPolicy;
        private Integer networkType;
        private Long maxExecutionDelay;
        private Boolean requiresCharging;

        public JobBuilder setJobId(int jobId)
        {
            this.jobId = jobId;
            return this;
        }

        public JobBuilder setBackoffPolicy(int backoffPolicy)
        {
            this.backoffPolicy = backoffPolicy;
            return this;
        }

        public JobBuilder setInterval(long interval)
        {
            this.interval = interval;
            return this;
        }

        public JobBuilder setMaxExecutionDelay(long maxExecutionDelay)
        {
            this.maxExecutionDelay = maxExecutionDelay;
            return this;
        }

        public JobBuilder setLatency(long latency)
        {
            this.latency = latency;
            return this;
        }

        public JobBuilder setNetworkType(int networkType)
        {
            this.networkType = networkType;
            return this;
        }

        public JobBuilder setRequiresCharging(boolean requiresCharging)
        {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public JobBuilder setAction(String action)
        {
            this.action = action;
            return this;
        }

        public JobBuilder setRecipientClass(Class<?> recipientClass)
        {
            this.recipientClass = recipientClass;
            return this;
        }

        public JobBuilder setExtras(PersistentBundle extras)
        {
            this.extras = extras;
            return this;
        }

        public Job build()
        {
            return new Job(this);
        }
    }
}
