/*
 * Contract for scheduling, cancelling and checking tasks by integer id.
 */
package com.nornera.android.core.internal;

public interface Scheduler
{

  void cancelAll();

  void cancel(int id);

  boolean schedule(TaskInfo jobInfo);

  boolean isScheduled(int id);
}
