/*
 * Pairs an AlarmInfo with an absolute trigger time and orders alarms by that time, earliest first,
 * through both Comparable and Comparator. Ordering looks at the time alone, while equals and
 * hashCode also take in the info. Two different alarms due at the same moment therefore compare as
 * 0 yet are not equal.
 */
package com.nornera.android.core.internal;

import java.util.Comparator;

public class Alarm implements Comparable<Alarm>, Comparator<Alarm>
{
    private AlarmInfo info;
    private long triggerTime;

    /**
     * Ignores this instance and orders the two arguments. The boxed Long comparison gives the same
     * sign as compareTriggerTime.
     */
    @Override
    public int compare(Alarm left, Alarm right)
    {
        return compareTriggerTimes(left, right);
    }

    @Override
    public int compareTo(Alarm anotherAlarm)
    {
        return compareTriggerTime(anotherAlarm);
    }

    public Alarm(AlarmInfo info, long triggerTime)
    {
        this.info = info;
        this.triggerTime = triggerTime;
    }

    /**
     * Needs a non-null info, while equals, hashCode and toString all accept a null one.
     */
    public int getCode()
    {
        return info.getCode();
    }

    public AlarmInfo getInfo()
    {
        return info;
    }

    public Long getTriggerTime()
    {
        return triggerTime;
    }

    public int compareTriggerTimes(Alarm left, Alarm right)
    {
        return left.getTriggerTime().compareTo(right.getTriggerTime());
    }

    public int compareTriggerTime(Alarm anotherAlarm)
    {
        if (getTriggerTime() < anotherAlarm.getTriggerTime())
        {
            return -1;
        }
        else if (getTriggerTime() > anotherAlarm.getTriggerTime())
        {
            return 1;
        }
        else
        {
            return 0;
        }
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

        Alarm alarm = (Alarm) o;

        if (triggerTime != alarm.triggerTime)
        {
            return false;
        }
        return info != null ? info.equals(alarm.info) : alarm.info == null;
    }

    @Override
    public int hashCode()
    {
        int result = info != null ? info.hashCode() : 0;
        // Folds the 64-bit time into an int by XOR of its two halves; for example, 0x100000002
        // gives 2 ^ 1 = 3.
        result = 31 * result + (int) (triggerTime ^ (triggerTime >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "Alarm{" +
                "info=" + info +
                ", triggerTime=" + triggerTime +
                '}';
    }
}
