package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationEventPayload;

/**
 * Payload that pairs a mode type code with an EventListener for ModeEvent values, such as
 * DetectionModeEvent or PredictionModeEvent.
 */
public class VisitsModeRequest implements LocationEventPayload
{

  private EventListener<ModeEvent> listener;

  private int modeType;

  public VisitsModeRequest(int modeType, @NonNull EventListener<ModeEvent> listener)
  {
    this.modeType = modeType;
    this.listener = listener;
  }

  @NonNull
  public EventListener<ModeEvent> getListener()
  {
    return listener;
  }

  public int getModeType()
  {
    return modeType;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    VisitsModeRequest that = (VisitsModeRequest) o;

    if (modeType != that.modeType)
      return false;
    // Listener equality is whatever the listener's equals defines, identity by default, so two
    // requests match only with the same listener object unless its class overrides equals.
    return listener != null ? listener.equals(that.listener) : that.listener == null;

  }

  @Override
  public int hashCode()
  {
    // Uses the 31-multiplier scheme over the same two fields that equals checks, so equal requests
    // hash alike.
    int result = modeType;
    result = 31 * result + (listener != null ? listener.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "VisitsModeRequest{" +
        "modeType=" + modeType +
        ", listener=" + listener +
        '}';
  }
}
