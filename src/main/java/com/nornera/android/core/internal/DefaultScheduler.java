/*
 * Routes scheduling, cancelling and lookups of tasks by integer id either to a job path or to an
 * AlarmScheduler, choosing again on each call. Alarm scheduling converts each TaskInfo to an
 * AlarmInfo before delegating, while cancelAll goes to the alarm scheduler on every platform
 * level.
 */
package com.nornera.android.core.internal;

import android.content.Context;
import android.os.Build;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.schedulers.alarm.AlarmScheduler;
import com.nornera.android.core.util.Validator;

public class DefaultScheduler implements Scheduler
{

  private AlarmScheduler alarmScheduler;
  private JobScheduler config;

  public DefaultScheduler(Context context, JobScheduler config, AlarmScheduler alarmScheduler)
  {
    // Done first because shouldUseJobs reads the context back from AppContext.
    AppContext.init(context);
    this.config = config;
    this.alarmScheduler = alarmScheduler;
  }

  @Override
  public void cancelAll()
  {
    alarmScheduler.cancelAll();
  }

  @Override
  public boolean schedule(TaskInfo taskInfo)
  {
    if (shouldUseJobs()) {
      return scheduleJob(taskInfo);
    } else {
      return scheduleAlarm(taskInfo);
    }
  }

  @Override
  public void cancel(int id)
  {
    if (shouldUseJobs()) {
      cancelJob(id);
    } else {
      cancelAlarm(id);
    }
  }

  @Override
  public boolean isScheduled(int id)
  {
    if (shouldUseJobs()) {
      return isJobScheduled(id);
    } else {
      return isAlarmScheduled(id);
    }
  }

  private boolean scheduleAlarm(TaskInfo taskInfo)
  {
    AlarmInfo alarmInfo = AlarmInfo.fromTaskInfo(taskInfo);
    return alarmScheduler.schedule(alarmInfo);
  }

  private void cancelAlarm(int taskId)
  {
    alarmScheduler.cancel(taskId);
  }

  private boolean isAlarmScheduled(int taskId)
  {
    return alarmScheduler.isScheduled(taskId);
  }

  /**
   * True only when the Validator check against N_MR1 passes and the device itself runs a platform
   * level above N_MR1.
   */
  boolean shouldUseJobs()
  {
    return Validator.targetsAboveVersion(AppContext.get(), Build.VERSION_CODES.N_MR1) &&
        Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;
  }

  private boolean scheduleJob(TaskInfo taskInfo)
  {
    return false;
  }

  private void cancelJob(int jobId)
  {

  }

  private boolean isJobScheduled(int jobId)
  {
    return false;
  }

}
