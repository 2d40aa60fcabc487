/*
 * Mode event carrying the VisitDetectionConfig chosen for visit detection; equality and hash
 * depend only on that config.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class DetectionModeEvent extends ModeEvent
{

  private VisitDetectionConfig config;

  public DetectionModeEvent(@NonNull VisitDetectionConfig config)
  {
    this.config = config;
  }

  public VisitDetectionConfig getConfig()
  {
    return config;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    DetectionModeEvent that = (DetectionModeEvent) o;

    // Equality follows VisitDetectionConfig's own equals, and a null config equals only another
    // null config and hashes to 0.
    return config != null ? config.equals(that.config) : that.config == null;

  }

  @Override
  public int hashCode()
  {
    return config != null ? config.hashCode() : 0;
  }

  @Override
  public String toString()
  {
    return "DetectionModeEvent{" +
        "detectionConfig=" + config +
        '}';
  }
}
