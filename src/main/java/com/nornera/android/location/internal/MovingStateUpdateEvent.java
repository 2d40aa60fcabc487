/*
 * Payload reporting a moving state code together with a current and a previous OutdoorFingerprint.
 * Either fingerprint may be null; equals compares all three fields, and two null fingerprints
 * count as equal.
 */
package com.nornera.android.location.internal;

import com.nornera.android.location.LocationEventPayload;

public class MovingStateUpdateEvent implements LocationEventPayload
{

  private int state;

  private OutdoorFingerprint currentFingerprint;

  private OutdoorFingerprint previousFingerprint;

  /**
   * Fingerprints are kept by reference, so any later change to them shows in this event and in its
   * equals and hashCode.
   */
  public MovingStateUpdateEvent(int state, OutdoorFingerprint currentFingerprint, OutdoorFingerprint previousFingerprint)
  {
    this.state = state;
    this.currentFingerprint = currentFingerprint;
    this.previousFingerprint = previousFingerprint;
  }

  public int getState()
  {
    return state;
  }

  public OutdoorFingerprint getCurrentFingerprint()
  {
    return currentFingerprint;
  }

  public OutdoorFingerprint getPreviousFingerprint()
  {
    return previousFingerprint;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    MovingStateUpdateEvent that = (MovingStateUpdateEvent) o;

    if (state != that.state)
      return false;
    if (currentFingerprint != null ? !currentFingerprint.equals(that.currentFingerprint) : that.currentFingerprint != null)
      return false;
    return previousFingerprint != null ? previousFingerprint.equals(that.previousFingerprint) : that.previousFingerprint == null;

  }

  @Override
  public int hashCode()
  {
    // Combines the fields with the 31-multiplier scheme over the same fields that equals checks,
    // so equal events hash alike.
    int result = state;
    result = 31 * result + (currentFingerprint != null ? currentFingerprint.hashCode() : 0);
    result = 31 * result + (previousFingerprint != null ? previousFingerprint.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "MovingStateUpdateEvent{" +
        "state=" + state +
        ", currentFingerprint=" + currentFingerprint +
        ", previousFingerprint=" + previousFingerprint +
        '}';
  }

}
