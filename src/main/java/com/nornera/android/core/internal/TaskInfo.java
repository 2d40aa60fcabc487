/*
 * Carries every setting a caller can give for one background task. It combines alarm fields (code,
 * description, receiving class) with job fields (job id, backoff, network, charging, maximum
 * delay, job service class) and shared ones (interval, latency, action, extras).
 * AlarmInfo.fromTaskInfo and JobInfos.toJob each read their own subset of these fields. The
 * constructor is private, so instances come only from TaskInfoBuilder and have no setters
 * afterwards. The periodic flag is stored apart from the interval, and the two consumers differ on
 * which one they follow.
 */
package com.nornera.android.core.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import com.nornera.android.core.util.PersistentBundle;

/**
 * Task info object
 */
public class TaskInfo
{

    /**
     * Source-retention annotation with no elements, so it is dropped at compile time. The NETWORK_
     * constants below are plain ints that the compiler does not tie to it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetworkType
    {
    }

    /**
     * Same kind of marker, for the BACKOFF_ constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BackoffPolicy
    {
    }

    /**
     * Reserved value for no network requirement.
     */
    public static final int NETWORK_ANY = 0;

    /**
     * Reserved value for unmetered network requirement.
     */
    public static final int NETWORK_UNMETERED = 1;

    /**
     * Reserved value for connected network requirement.
     */
    public static final int NETWORK_CONNECTED = 2;

    /**
     * Reserved value for not roaming network requirement.
     */
    public static final int NETWORK_NOT_ROAMING = 3;

    /**
     * Retry job using a linear back-off approach.
     */
    public static final int BACKOFF_LINEAR = 0;

    /**
     * Use exponential back-off approach.
     */
    public static final int BACKOFF_EXPONENTIAL = 1;

    /**
     * Read only by the job path; the alarm path identifies the task through alarmCode instead.
     */
    private int jobId;
    /**
     * Read by both consumers. JobInfos copies it only when periodic is true, while AlarmInfo
     * always copies it and treats any positive value as a repeat.
     */
    private long interval;
    /**
     * Copied to the Job only for non-periodic tasks, while AlarmInfo takes it regardless.
     */
    private long latency;
    private String action;
    private PersistentBundle extras;
    private int alarmCode;
    private String description;
    /**
     * Becomes the AlarmInfo receiver class; the job path uses jobServiceClass instead.
     */
    private Class<?> alarmReceivingClass;
    private int backoffPolicy;
    private int networkType;
    /**
     * Defaults to false, so a task built without setPeriodic goes to the job path with latency
     * even when an interval is set.
     */
    private boolean periodic;
    /**
     * Like latency, passed on to the Job only for non-periodic tasks and not read by AlarmInfo.
     */
    private long maxExecutionDelay;
    private boolean requiresCharging;
    private Class<?> jobServiceClass;

    /**
     * Unset builder fields become defaults: 0 for the numbers and for backoff (the value of
     * BACKOFF_LINEAR), NETWORK_ANY for network, and false for both flags. Unset references stay
     * null. extras is stored as the same object the builder holds.
     */
    private TaskInfo(TaskInfoBuilder builder)
    {
        this.interval = (builder.interval != null) ? builder.interval : 0;
        this.latency = (builder.latency != null) ? builder.latency : 0;
        this.action = builder.action;
        this.extras = builder.extras;
        this.alarmCode = (builder.alarmCode != null) ? builder.alarmCode : 0;
        this.description = builder.description;
        this.alarmReceivingClass = builder.alarmReceivingClass;
        this.jobId = (builder.jobId != null) ? builder.jobId : 0;
        this.backoffPolicy = (builder.backoffPolicy != null) ? builder.backoffPolicy : 0;
        this.networkType = (builder.networkType != null) ? builder.networkType : NETWORK_ANY;
        this.periodic = (builder.periodic != null) ? builder.periodic : false;
        this.maxExecutionDelay = (builder.maxExecutionDelay != null) ? builder.maxExecutionDelay : 0L;
        this.requiresCharging = (builder.requiresCharging != null) ? builder.requiresCharging : false;
        this.jobServiceClass = builder.jobServiceClass;
    }

    public int getJobId()
    {
        return jobId;
    }

    public long getInterval()
    {
        return interval;
    }

    public long getLatency()
    {
        return latency;
    }

    public String getAction()
    {
        return action;
    }

    public PersistentBundle getExtras()
    {
        return extras;
    }

    public int getAlarmCode()
    {
        return alarmCode;
    }

    public String getDescription()
    {
        return description;
    }

    public Class<?> getAlarmReceivingClass()
    {
        return alarmReceivingClass;
    }

    public int getBackoffPolicy()
    {
        return backoffPolicy;
    }

    public int getNetworkType()
    {
        return networkType;
    }

    public boolean isPeriodic()
    {
        return periodic;
    }

    public long getMaxExecutionDelay()
    {
        return maxExecutionDelay;
    }

    public boolean isRequiresCharging()
    {
        return requiresCharging;
    }

    public Class<?> getJobServiceClass()
    {
        return jobServiceClass;
    }

    /**
     * Unlike Job.equals, this compares all fourteen fields, extras included.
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

        TaskInfo taskInfo = (TaskInfo) o;

        if (interval != taskInfo.interval)
        {
            return false;
        }
        if (latency != taskInfo.latency)
        {
            return false;
        }
        if (alarmCode != taskInfo.alarmCode)
        {
            return false;
        }
        if (jobId != taskInfo.jobId)
        {
            return false;
        }
        if (backoffPolicy != taskInfo.backoffPolicy)
        {
            return false;
        }
        if (networkType != taskInfo.networkType)
        {
            return false;
        }
        if (periodic != taskInfo.periodic)
        {
            return false;
        }
        if (maxExecutionDelay != taskInfo.maxExecutionDelay)
        {
            return false;
        }
        if (requiresCharging != taskInfo.requiresCharging)
        {
            return false;
        }
        if (action != null ? !action.equals(taskInfo.action) : taskInfo.action != null)
        {
            return false;
        }
        if (extras != null ? !extras.equals(taskInfo.extras) : taskInfo.extras != null)
        {
            return false;
        }
        if (description != null ? !description.equals(taskInfo.description) : taskInfo.description != null)
        {
            return false;
        }
        if (alarmReceivingClass != null ? !alarmReceivingClass.equals(taskInfo.alarmReceivingClass) : taskInfo.alarmReceivingClass != null)
        {
            return false;
        }
        return jobServiceClass != null ? jobServiceClass.equals(taskInfo.jobServiceClass) : taskInfo.jobServiceClass == null;
    }

    /**
     * Mixes the same fourteen fields as equals with the factor 31, folding longs by XOR of their
     * halves and booleans as 1 or 0. For example, periodic true adds 1 before the next
     * multiplication.
     */
    @Override
    public int hashCode()
    {
        int result = (int) (interval ^ (interval >>> 32));
        result = 31 * result + (int) (latency ^ (latency >>> 32));
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        result = 31 * result + alarmCode;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (alarmReceivingClass != null ? alarmReceivingClass.hashCode() : 0);
        result = 31 * result + jobId;
        result = 31 * result + backoffPolicy;
        result = 31 * result + networkType;
        result = 31 * result + (periodic ? 1 : 0);
        result = 31 * result + (int) (maxExecutionDelay ^ (maxExecutionDelay >>> 32));
        result = 31 * result + (requiresCharging ? 1 : 0);
        result = 31 * result + (jobServiceClass != null ? jobServiceClass.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "TaskInfo{" +
                "interval=" + interval +
                ", latency=" + latency +
                ", action='" + action + '\'' +
                ", extras=" + extras +
                ", alarmCode=" + alarmCode +
                ", description='" + description + '\'' +
                ", alarmReceivingClass=" + alarmReceivingClass +
                ", jobId=" + jobId +
                ", backoffPolicy=" + backoffPolicy +
                ", networkType=" + networkType +
                ", periodic=" + periodic +
                ", maxExecutionDelay=" + maxExecutionDelay +
                ", requiresCharging=" + requiresCharging +
                ", jobServiceClass=" + jobServiceClass +
                '}';
    }

    /**
     * Boxed fields stay null until set, and the TaskInfo constructor turns null into its defaults.
     * Setters chain in any order and repeated calls overwrite. build can be called more than once,
     * and each TaskInfo holds the builder's current extras object.
     */
    public static class TaskInfoBuilder
    {
        private Integer jobId;
        private Long interval;
        private Long latency;
        private String action;
        private PersistentBundle extras;
        private Integer alarmCode;
        private String description;
        private Class<?> alarmReceivingClass;
        private Integer backoffPolicy;
        private Integer networkType;
        private Boolean periodic;
        private Long maxExecutionDelay;
        private Boolean requiresCharging;
        private Class<?> jobServiceClass;

        public TaskInfoBuilder setJobId(int jobId)
        {
            this.jobId = jobId;
            return this;
        }

        public TaskInfoBuilder setInterval(long interval)
        {
            this.interval = interval;
            return this;
        }

        public TaskInfoBuilder setLatency(long latency)
        {
            this.latency = latency;
            return this;
        }

        public TaskInfoBuilder setAction(String action)
        {
            this.action = action;
            return this;
        }

        public TaskInfoBuilder setAlarmReceivingClass(Class<?> alarmReceivingClass)
        {
            this.alarmReceivingClass = alarmReceivingClass;
            return this;
        }

        public TaskInfoBuilder setExtras(PersistentBundle extras)
        {
            this.extras = extras;
            return this;
        }

        public TaskInfoBuilder setAlarmCode(int alarmCode)
        {
            this.alarmCode = alarmCode;
            return this;
        }

        public TaskInfoBuilder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        public TaskInfoBuilder setMaxExecutionDelay(long maxExecutionDelay)
        {
            this.maxExecutionDelay = maxExecutionDelay;
            return this;
        }

        public TaskInfoBuilder setBackoffPolicy(int backoffPolicy)
        {
            this.backoffPolicy = backoffPolicy;
            return this;
        }

        public TaskInfoBuilder setNetworkType(int networkType)
        {
            this.networkType = networkType;
            return this;
        }

        /**
         * Sets only the flag and leaves interval and latency untouched, so they still need their
         * own setters.
         */
        public TaskInfoBuilder setPeriodic(boolean periodic)
        {
            this.periodic = periodic;
            return this;
        }

        public TaskInfoBuilder setRequiresCharging(boolean requiresCharging)
        {
            this.requiresCharging = requiresCharging;
            return this;
        }

        /**
         * Becomes the Job recipient class in JobInfos.toJob.
         */
        public TaskInfoBuilder setJobServiceClass(Class<?> jobServiceClass)
        {
            this.jobServiceClass = jobServiceClass;
            return this;
        }

        public TaskInfo build()
        {
            return new TaskInfo(this);
        }
    }
}
