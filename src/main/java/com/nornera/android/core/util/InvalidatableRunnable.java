/*
 * A Runnable whose body, invalidatableRun, is skipped if the task was invalidated before run
 * starts. run marks itself running under the object monitor and then holds a ReentrantLock while
 * the body runs. invalidateOrWaitIfRunning therefore blocks until a running body ends, and it
 * invalidates only a task that has neither started nor finished.
 */
package com.nornera.android.core.util;

import android.os.SystemClock;

import java.util.concurrent.locks.ReentrantLock;

public abstract class InvalidatableRunnable implements Runnable {

  private boolean running;
  private boolean finished;
  private boolean invalidated;

  private long timestamp;
  private ReentrantLock lock;

  protected InvalidatableRunnable() {
    // The timestamp starts as elapsed realtime at construction; in this class only the getter
    // reads it.
    timestamp = SystemClock.elapsedRealtime();
    lock = new ReentrantLock();
  }

  @Override
  public void run() {
    try {
      synchronized (this) {
        if (!invalidated) {
          running = true;
        }
      }
      lock.lock();

      if (running) {
        invalidatableRun();
      }

      // finished is set even when the body was skipped.
      synchronized (this) {
        running = false;
        finished = true;
      }
    } finally {
      if (lock.isHeldByCurrentThread()) {
        lock.unlock();
      }
    }
  }

  public void setTimestamp(long newTimestamp) {
    this.timestamp = newTimestamp;
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public synchronized void invalidate() {
    this.invalidated = true;
  }

  public boolean isRunning() {
    return this.running;
  }

  public boolean isFinished() {
    return this.finished;
  }

  public void invalidateOrWaitIfRunning() {
    try {
      lock.lock();
      synchronized (this) {
        if (!running && !finished) {
          invalidated = true;
        }
      }
    } finally {
      if (lock.isHeldByCurrentThread()) {
        lock.unlock();
      }
    }
  }

  public abstract void invalidatableRun();

}
