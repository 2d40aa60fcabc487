/*
 * Mode event carrying the ScanRequest chosen for visit prediction; equality and hash depend only
 * on that config.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

public class PredictionModeEvent extends ModeEvent
{

  private ScanRequest config;

  public PredictionModeEvent(@NonNull ScanRequest config)
  {
    this.config = config;
  }

  public ScanRequest getConfig()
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

    PredictionModeEvent that = (PredictionModeEvent) o;

    // Equality follows ScanRequest's own equals, and a null config equals only another null config
    // and hashes to 0.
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
    return "PredictionModeEvent{" +
        "predictionConfig=" + config +
        '}';
  }
}
