/*
 * Describes one alarm for AlarmHelper: the broadcast action, receiver class, extras, an initial
 * delay, a repeat interval and a description. Instances come from the Builder or from
 * fromTaskInfo, which translates a TaskInfo. The constructor turns unset delays into 0, and only a
 * positive interval makes the alarm repeat. Equality and hashing use every field except the extras
 * Bundle.
 */
package com.nornera.android.core.schedulers.alarm;

import android.os.Bundle;

import com.nornera.android.core.schedulers.TaskInfo;

public class AlarmInfo
{

    private String action;
    private Class<?> receiver;
    private String description;
    private long latency;
    private long interval;
    private Bundle extras;

    /**
     * Package-private, so code outside this package gets instances only through Builder.build or
     * fromTaskInfo.
     */
    AlarmInfo(Builder builder)
    {
        latency = builder.latency != null ? builder.latency : 0L;
        interval = builder.interval != null ? builder.interval : 0L;
        action = builder.action;
        receiver = builder.receiver;
        description = builder.description;
        extras = builder.extras;
    }

    /**
     * Two nulls compare equal for action, receiver and description; extras take no part, which
     * keeps equals consistent with hashCode.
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

        final AlarmInfo alarmInfo = (AlarmInfo) o;

        if (latency != alarmInfo.latency)
        {
            return false;
        }
        if (interval != alarmInfo.interval)
        {
            return false;
        }
        if (action != null ? !action.equals(alarmInfo.action) : alarmInfo.action != null)
        {
            return false;
        }
        if (receiver != null ? !receiver.equals(alarmInfo.receiver) : alarmInfo.receiver != null)
        {
            return false;
        }
        return !(description != null ? !description.equals(alarmInfo.description) : alarmInfo.description != null);
    }

    /**
     * Uses the same fields as equals, so equal alarms share a hash; each long is folded by xoring
     * its high and low 32 bits.
     */
    @Override
    public int hashCode()
    {
        int result = action != null ? action.hashCode() : 0;
        result = 31 * result + (receiver != null ? receiver.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (int) (latency ^ (latency >>> 32));
        result = 31 * result + (int) (interval ^ (interval >>> 32));
        return result;
    }

    /**
     * The receiver is printed by class name, and the null check is needed because getName is
     * called on it.
     */
    @Override
    public String toString()
    {
        return "AlarmInfo{" +
                "mAction='" + action + '\'' +
                ", mReceiver=" + (receiver != null ? receiver.getName() : "null") +
                ", mDescription='" + description + '\'' +
                ", mLatency=" + latency +
                ", mInterval=" + interval +
                ", mExtras=" + extras +
                '}';
    }

    public String getAction()
    {
        return action;
    }

    public Class<?> getReceiver()
    {
        return receiver;
    }

    public String getDescription()
    {
        return description;
    }

    public long getInterval()
    {
        return interval;
    }

    public long getLatency()
    {
        return latency;
    }

    public Bundle getExtras()
    {
        return extras;
    }

    /**
     * An interval of 0, which is the default, or a negative interval means a single alarm.
     */
    boolean isPeriodic()
    {
        return interval > 0;
    }

    /**
     * All fields but latency are public, so code outside the package can set them directly or
     * through the chaining setters; from outside, latency can be set only through setLatency.
     */
    public static class Builder
    {
        public String action;
        public Class<?> receiver;
        public String description;
        public Bundle extras;
        public Long interval;
        Long latency;

        public Builder()
        {
            // Empty constructor
        }

        public AlarmInfo build()
        {
            return new AlarmInfo(this);
        }

        public Builder setAction(String action)
        {
            this.action = action;
            return this;
        }

        public Builder setReceiver(Class<?> receiver)
        {
            this.receiver = receiver;
            return this;
        }

        public Builder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        public Builder setLatency(long latency)
        {
            this.latency = latency;
            return this;
        }

        public Builder setInterval(long interval)
        {
            this.interval = interval;
            return this;
        }

        public Builder setExtras(Bundle extras)
        {
            this.extras = extras;
            return this;
        }
    }

    /**
     * Copies the interval only when the task is periodic, so a non-periodic task always yields a
     * one-shot alarm. A periodic task with interval 0 also yields a one-shot alarm, since
     * isPeriodic then returns false. Latency, action, description, recipient class and extras are
     * copied unchanged.
     */
    public static AlarmInfo fromTaskInfo(TaskInfo taskInfo)
    {
        AlarmInfo.Builder alarmBuilder = new AlarmInfo.Builder();
        if (taskInfo.isPeriodic())
        {
            alarmBuilder.setInterval(taskInfo.getInterval());
        }
        alarmBuilder.setLatency(taskInfo.getLatency())
                .setAction(taskInfo.getAction())
                .setDescription(taskInfo.getDescription())
                .setReceiver(taskInfo.getRecipientClass())
                .setExtras(taskInfo.getExtras())
        ;
        return alarmBuilder.build();
    }
}
