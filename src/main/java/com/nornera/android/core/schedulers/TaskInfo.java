/*
 * Holds the settings of one schedulable task: timing (latency, interval, periodic flag, maximum
 * execution delay), the broadcast action, recipient class and extras, an alarm code, a job id, and
 * constraints such as network type, backoff policy and charging. Callers fill a Builder whose
 * fields are boxed, so an unset value stays null. The private constructor turns each null into a
 * default and copies the values into fields that are then read only through getters. Equality and
 * hashing cover every field except the extras Bundle, which toString still prints.
 */
package com.nornera.android.core.schedulers;

import android.os.Bundle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("WeakerAccess")
public class TaskInfo
{

    /**
     * Source-retention marker for ints that name a network type; it is dropped at compile time, so
     * nothing checks the value at run time and any int is accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetworkType
    {
    }

    /**
     * Network type codes; NONE is what a task gets when the builder never sets one.
     */
    public static final int NETWORK_TYPE_NONE = 0;
    public static final int NETWORK_TYPE_ANY = 1;
    public static final int NETWORK_TYPE_UNMETERED = 2;
    public static final int NETWORK_TYPE_NOT_ROAMING = 3;


    /**
     * Source-retention marker for backoff policy ints, with the same compile-time-only reach as
     * NetworkType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BackoffPolicy
    {
    }

    /**
     * Backoff policy codes; LINEAR is the default the constructor applies.
     */
    public static final int BACKOFF_POLICY_LINEAR = 0;
    public static final int BACKOFF_POLICY_EXPONENTIAL = 1;

    /**
     * Through AlarmInfo, interval and latency become an alarm's repeat period and its delay from
     * now, both added to or passed alongside the elapsed-realtime clock in milliseconds.
     */
    private long mInterval;
    private long mLatency;
    private String mAction;
    private Class<?> mRecipientClass;
    private Bundle mExtras;
    /**
     * Key under which AlarmHelper stores and finds this task's alarm, so two tasks with the same
     * code share one alarm slot; an unset code becomes 0.
     */
    private int mAlarmCode;
    private String mDescription;

    private int mJobId;

    @BackoffPolicy
    private int mBackoffPolicy;

    @NetworkType
    private int mNetworkType;

    /**
     * Decides whether fromTaskInfo copies the interval into the alarm; a non-periodic task yields
     * a one-shot alarm whatever its interval.
     */
    private boolean mPeriodic;

    private long mMaxExecutionDelay;

    private boolean mRequiresCharging;

    /**
     * Each boxed builder value is unboxed here, with null replaced by a default: a task built from
     * an empty Builder has zero timing, codes 0, LINEAR backoff, NONE network and both flags
     * false, while action, class, extras and description stay null.
     */
    private TaskInfo(Builder builder)
    {
        mInterval = builder.interval != null ? builder.interval : 0L;
        mLatency = builder.latency != null ? builder.latency : 0L;
        mAction = builder.action;
        mRecipientClass = builder.recipientClass;
        // The Bundle reference is stored as given, so later changes the caller makes to that
        // Bundle show through getExtras.
        mExtras = builder.extras;
        mAlarmCode = builder.alarmCode != null ? builder.alarmCode : 0;
        mDescription = builder.description;

        mJobId = builder.jobId != null ? builder.jobId : 0;
        mBackoffPolicy = builder.backoffPolicy != null ? builder.backoffPolicy : BACKOFF_POLICY_LINEAR;
        mNetworkType = builder.networkType != null ? builder.networkType : NETWORK_TYPE_NONE;
        mPeriodic = builder.periodic != null ? builder.periodic : false;
        mMaxExecutionDelay = builder.maxExecutionDelay != null ? builder.maxExecutionDelay : 0L;
        mRequiresCharging = builder.requiresCharging != null ? builder.requiresCharging : false;
    }

    public int getJobId()
    {
        return mJobId;
    }

    public long getInterval()
    {
        return mInterval;
    }

    public long getLatency()
    {
        return mLatency;
    }

    public String getAction()
    {
        return mAction;
    }

    public Class<?> getRecipientClass()
    {
        return mRecipientClass;
    }

    public Bundle getExtras()
    {
        return mExtras;
    }

    public int getAlarmCode()
    {
        return mAlarmCode;
    }

    public String getDescription()
    {
        return mDescription;
    }

    @BackoffPolicy
    public int getBackoffPolicy()
    {
        return mBackoffPolicy;
    }

    @NetworkType
    public int getNetworkType()
    {
        return mNetworkType;
    }

    public boolean isPeriodic()
    {
        return mPeriodic;
    }

    public long getMaxExecutionDelay()
    {
        return mMaxExecutionDelay;
    }

    public boolean requiresCharging()
    {
        return mRequiresCharging;
    }

    /**
     * Compares every scalar field plus action, recipient class and description, treating two nulls
     * as equal; extras are left out, so tasks that differ only in their Bundle are equal.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final TaskInfo taskInfo = (TaskInfo) o;

        if (mInterval != taskInfo.mInterval)
        {
            return false;
        }
        if (mLatency != taskInfo.mLatency)
        {
            return false;
        }
        if (mAlarmCode != taskInfo.mAlarmCode)
        {
            return false;
        }
        if (mJobId != taskInfo.mJobId)
        {
            return false;
        }
        if (mBackoffPolicy != taskInfo.mBackoffPolicy)
        {
            return false;
        }
        if (mNetworkType != taskInfo.mNetworkType)
        {
            return false;
        }
        if (mPeriodic != taskInfo.mPeriodic)
        {
            return false;
        }
        if (mMaxExecutionDelay != taskInfo.mMaxExecutionDelay)
        {
            return false;
        }
        if (mRequiresCharging != taskInfo.mRequiresCharging)
        {
            return false;
        }
        if (mAction != null ? !mAction.equals(taskInfo.mAction) : taskInfo.mAction != null)
        {
            return false;
        }
        if (mRecipientClass != null ? !mRecipientClass.equals(taskInfo.mRecipientClass) : taskInfo.mRecipientClass != null)
        {
            return false;
        }
        return mDescription != null ? mDescription.equals(taskInfo.mDescription) : taskInfo.mDescription == null;
    }

    /**
     * Combines exactly the fields equals compares, so equal tasks always hash alike. Each long is
     * folded to an int by xoring its two halves: an interval of 4294967297 has high half 1 and low
     * half 1, and folds to 0.
     */
    @Override
    public int hashCode()
    {
        int result = (int) (mInterval ^ (mInterval >>> 32));
        result = 31 * result + (int) (mLatency ^ (mLatency >>> 32));
        result = 31 * result + (mAction != null ? mAction.hashCode() : 0);
        result = 31 * result + (mRecipientClass != null ? mRecipientClass.hashCode() : 0);
        result = 31 * result + mAlarmCode;
        result = 31 * result + (mDescription != null ? mDescription.hashCode() : 0);
        result = 31 * result + mJobId;
        result = 31 * result + mBackoffPolicy;
        result = 31 * result + mNetworkType;
        result = 31 * result + (mPeriodic ? 1 : 0);
        result = 31 * result + (int) (mMaxExecutionDelay ^ (mMaxExecutionDelay >>> 32));
        result = 31 * result + (mRequiresCharging ? 1 : 0);
        return result;
    }

    /**
     * Includes extras even though equals ignores them, so two equal tasks can print differently.
     */
    @Override
    public String toString()
    {
        return "TaskInfo{" +
                "mInterval=" + mInterval +
                ", mLatency=" + mLatency +
                ", mAction='" + mAction + '\'' +
                ", mRecipientClass=" + mRecipientClass +
                ", mExtras=" + mExtras +
                ", mAlarmCode=" + mAlarmCode +
                ", mDescription='" + mDescription + '\'' +
                ", mJobId=" + mJobId +
                ", mBackoffPolicy=" + mBackoffPolicy +
                ", mNetworkType=" + mNetworkType +
                ", mPeriodic=" + mPeriodic +
                ", mMaxExecutionDelay=" + mMaxExecutionDelay +
                ", mRequiresCharging=" + mRequiresCharging +
                '}';
    }

    /**
     * Fields are boxed so that a value never set (null) differs from an explicit 0 or false until
     * build runs; after build the two can no longer be told apart.
     */
    public static class Builder
    {
        private Long interval;
        private Long latency;

        private String action;
        private Class<?> recipientClass;
        private Bundle extras;
        private Integer alarmCode;
        private String description;

        private Integer jobId;
        @BackoffPolicy
        private Integer backoffPolicy;
        @NetworkType
        private Integer networkType;
        private Boolean periodic;
        private Long maxExecutionDelay;
        private Boolean requiresCharging;

        public Builder()
        {
        }

        public Builder setJobId(int jobId)
        {
            this.jobId = jobId;
            return this;
        }

        public Builder setInterval(long interval)
        {
            this.interval = interval;
            return this;
        }

        public Builder setLatency(long latency)
        {
            this.latency = latency;
            return this;
        }

        public Builder setAction(String action)
        {
            this.action = action;
            return this;
        }

        public Builder setRecipientClass(Class<?> recipientClass)
        {
            this.recipientClass = recipientClass;
            return this;
        }

        public Builder setExtras(Bundle extras)
        {
            this.extras = extras;
            return this;
        }

        public Builder setAlarmCode(int alarmCode)
        {
            this.alarmCode = alarmCode;
            return this;
        }

        public Builder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        /**
         * The annotation only guides tooling; any int is stored.
         */
        public Builder setBackoffPolicy(@BackoffPolicy int backoffPolicy)
        {
            this.backoffPolicy = backoffPolicy;
            return this;
        }

        public Builder setNetworkType(@NetworkType int networkType)
        {
            this.networkType = networkType;
            return this;
        }

        public Builder setPeriodic(boolean periodic)
        {
            this.periodic = periodic;
            return this;
        }

        public Builder setMaxExecutionDelay(long maxExecutionDelay)
        {
            this.maxExecutionDelay = maxExecutionDelay;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging)
        {
            this.requiresCharging = requiresCharging;
            return this;
        }

        /**
         * Returns a new TaskInfo on each call and keeps the builder's values, so the builder can
         * be changed and built again; the extras Bundle is then shared by every task built from
         * it.
         */
        public TaskInfo build()
        {
            return new TaskInfo(this);
        }

    }
}
