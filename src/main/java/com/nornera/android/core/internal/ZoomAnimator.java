/*
 * Animates a relative scale change over a short duration on top of a ZoomTarget's current scale.
 * The owner calls advance each frame and, when it returns true, applies getCurrentScale at the
 * saved focus.
 */
package com.nornera.android.core.internal;

import android.os.SystemClock;

public class ZoomAnimator
{

  private boolean finished;
  private long endTime;
  private long startTime;

  private float deltaScale;
  private float currentScale;

  private float focusX;
  private float focusY;

  private int duration = DEFAULT_DURATION;

  private final ZoomTarget target;

  private static final int DEFAULT_DURATION = 80;

  public ZoomAnimator(ZoomTarget target)
  {
    this.target = target;
    this.finished = true;
  }

  /**
   * Each step adds the share of deltaScale for the time since the previous step, capped at the
   * time left. For example, with deltaScale 0.5 over 80 ms, a step 17 ms later adds about 0.106.
   * Moving startTime forward keeps steps from overlapping, and the call that passes endTime still
   * applies its capped share.
   */
  public boolean advance()
  {
    long time = SystemClock.elapsedRealtime();
    long elapsedTime = time - startTime;
    long diff = Math.min((endTime - startTime), elapsedTime);

    if (!finished) {
      if (time > endTime) {
        finished = true;
      }
      setCurrentScale(target.getTotalScaled() + (deltaScale / duration) * diff);

      startTime = time;
      return true;
    } else {
      return false;
    }
  }


  private void start(float deltaScale, float focusX, float focusY, int duration)
  {
    if (duration == -1) {
      duration = DEFAULT_DURATION;
    }

    startTime = SystemClock.elapsedRealtime();
    endTime = startTime + duration;
    finished = false;
    this.duration = duration;
    this.deltaScale = deltaScale;
    this.focusX = focusX;
    this.focusY = focusY;
  }

  public void start(float deltaScale, float focusX, float focusY)
  {
    start(deltaScale, focusX, focusY, -1);
  }

  public void setFinished(boolean finished)
  {
    this.finished = finished;
  }

  public float getCurrentScale()
  {
    return currentScale;
  }

  private void setCurrentScale(float currentScale)
  {
    this.currentScale = currentScale;
  }

  public float getFocusX()
  {
    return focusX;
  }

  public float getFocusY()
  {
    return focusY;
  }

  public int getDuration()
  {
    return duration;
  }
}
