/*
 * Describes one alarm request: an int code, a delay before the first trigger, an optional repeat
 * interval, an action string, a receiver class, a description and extras. Instances come from
 * AlarmInfoBuilder, whose build passes the builder itself to the constructor. They also come from
 * fromTaskInfo, which copies the alarm-related fields out of a TaskInfo. No setters exist, so each
 * field keeps the value it was built with, and all seven fields take part in equals and hashCode.
 */
package com.nornera.android.core.internal;

import com.nornera.android.core.util.PersistentBundle;

/**
 * Details regarding alarm creation
 */
public class AlarmInfo
{

    private int code;
    private long latency;
    private long interval;
    private String action;
    private Class<?> receiverClass;
    private String description;
    private PersistentBundle extras;

    /**
     * Unset latency or interval reach here as null and become 0, so an AlarmInfo built without
     * setInterval is one-shot. An unset code is the int default 0.
     */
    public AlarmInfo(AlarmInfoBuilder builder)
    {
        this.code = builder.code;
        this.latency = (builder.latency != null) ? builder.latency : 0;
        this.interval = (builder.interval != null) ? builder.interval : 0;
        this.action = builder.action;
        this.receiverClass = builder.receiverClass;
        this.description = builder.description;
        this.extras = builder.extras;
    }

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

        AlarmInfo alarmInfo = (AlarmInfo) o;

        if (code != alarmInfo.code)
        {
            return false;
        }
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
        if (receiverClass != null ? !receiverClass.equals(alarmInfo.receiverClass) : alarmInfo.receiverClass != null)
        {
            return false;
        }
        if (description != null ? !description.equals(alarmInfo.description) : alarmInfo.description != null)
        {
            return false;
        }
        return extras != null ? extras.equals(alarmInfo.extras) : alarmInfo.extras == null;
    }

    @Override
    public int hashCode()
    {
        int result = code;
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (receiverClass != null ? receiverClass.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        // Each long is folded to an int by XOR-ing its upper and lower 32 bits before being mixed
        // in with the factor 31.
        result = 31 * result + (int) (latency ^ (latency >>> 32));
        result = 31 * result + (int) (interval ^ (interval >>> 32));
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "AlarmInfo{" +
                "code=" + code +
                ", action='" + action + '\'' +
                ", receiverClass=" + receiverClass +
                ", description='" + description + '\'' +
                ", latency=" + latency +
                ", interval=" + interval +
                ", extras=" + extras +
                '}';
    }

    public int getCode()
    {
        return code;
    }

    public String getAction()
    {
        return action;
    }

    public Class<?> getReceiverClass()
    {
        return receiverClass;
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

    public PersistentBundle getExtras()
    {
        return extras;
    }

    /**
     * A repeat is signalled only by a positive interval; 0 or a negative value means one-shot.
     */
    public boolean isPeriodic()
    {
        return interval > 0L;
    }

    /**
     * Periodicity comes from the task's interval, not its periodic flag. A task with periodic
     * false and interval 60000 still yields an AlarmInfo whose isPeriodic is true. The task's job
     * id, network, charging and backoff settings are not carried over.
     */
    public static AlarmInfo fromTaskInfo(TaskInfo task)
    {
        return new AlarmInfoBuilder()
                .setCode(task.getAlarmCode())
                .setInterval(task.getInterval())
                .setLatency(task.getLatency())
                .setAction(task.getAction())
                .setDescription(task.getDescription())
                .setReceiverClass(task.getAlarmReceivingClass())
                .setExtras(task.getExtras())
                .build();
    }

    /**
     * Setters chain, and a later call to the same setter replaces the earlier value. build can be
     * called again to get another AlarmInfo from the current values.
     */
    public static class AlarmInfoBuilder
    {

        private int code;
        /**
         * Boxed so that an unset latency or interval stays null until the AlarmInfo constructor
         * maps it to 0.
         */
        private Long latency;
        private Long interval;
        private String action;
        private Class<?> receiverClass;
        private String description;
        private PersistentBundle extras;

        public AlarmInfo build()
        {
            return new AlarmInfo(this);
        }

        public AlarmInfoBuilder setReceiverClass(Class<?> receiverClass)
        {
            this.receiverClass = receiverClass;
            return this;
        }

        public AlarmInfoBuilder setAction(String action)
        {
            this.action = action;
            return this;
        }

        public AlarmInfoBuilder setExtras(PersistentBundle extras)
        {
            this.extras = extras;
            return this;
        }

        public AlarmInfoBuilder setCode(int code)
        {
            this.code = code;
            return this;
        }

        public AlarmInfoBuilder setLatency(long latency)
        {
            this.latency = latency;
            return this;
        }

        public AlarmInfoBuilder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        public AlarmInfoBuilder setInterval(long interval)
        {
            this.interval = interval;
            return this;
        }
    }
}
