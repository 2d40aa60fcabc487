/*
 * A non-blocking lock that tryLock grants only when no one holds it and more than intervalMillis
 * has passed since the last unlock; reset lets the next try succeed at once.
 */
package com.nornera.android.core.util;

import java.util.concurrent.atomic.AtomicBoolean;

public final class IntervalSynchronizer {

  private AtomicBoolean locked;
  private long lastUnlockTime;
  private long intervalMillis;

  public IntervalSynchronizer(long intervalMillis) {
    this.intervalMillis = intervalMillis;
    locked = new AtomicBoolean(false);
  }

  public boolean tryLock() {
    boolean lockAquired = false;
    if (locked.compareAndSet(false, true)) {
      long currentTime = System.currentTimeMillis();
      // Example: with an interval of 500 and the last unlock at 1000, a try at 1400 gives back the
      // flag and fails, while a try at 1501 succeeds.
      if (currentTime - lastUnlockTime > intervalMillis) {
        lockAquired = true;
      } else {
        locked.set(false);
      }
    }
    return lockAquired;
  }

  public void unlock() {
    locked.set(false);
    lastUnlockTime = System.currentTimeMillis();
  }

  public void reset() {
    locked.set(false);
    lastUnlockTime = 0;
  }
}
