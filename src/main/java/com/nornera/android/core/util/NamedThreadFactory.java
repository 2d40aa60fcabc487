/*
 * Creates non-daemon, normal-priority threads named "<poolName> Pool-<n>-thread-<m>". n comes from
 * a counter shared by every factory, and m from a counter owned by each factory instance.
 */
package com.nornera.android.core.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory capable of creating threads with given names.
 */
public class NamedThreadFactory implements ThreadFactory
{
  /**
   * Static, so each new factory gets the next pool number, even when two factories share a pool
   * name.
   */
  private static final AtomicInteger POOL_COUNTER = new AtomicInteger(1);
  private final AtomicInteger threadCounter = new AtomicInteger(1);
  private final ThreadGroup group;
  private final String namePrefix;

  public NamedThreadFactory(String poolName)
  {
    SecurityManager s = System.getSecurityManager();
    group = (s != null) ? s.getThreadGroup() :
            Thread.currentThread().getThreadGroup();
    namePrefix = poolName + " Pool-" +
            POOL_COUNTER.getAndIncrement() +
            "-thread-";
  }

  @Override
  public Thread newThread(Runnable r)
  {
    // A stack size of 0 lets the VM choose its default.
    Thread t = new Thread(group, r, namePrefix + threadCounter.getAndIncrement(), 0);

    // New threads inherit daemon status and priority from the creating thread, so both are reset
    // here.
    if (t.isDaemon())
      t.setDaemon(false);

    if (t.getPriority() != Thread.NORM_PRIORITY)
      t.setPriority(Thread.NORM_PRIORITY);
    return t;
  }
}
