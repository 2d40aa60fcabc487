/*
 * Estimates a speed from the GPS scans of two outdoor fingerprints, raises it to at least the
 * current accuracy and clamps it to the range from minSpeed to maxSpeed.
 */
package com.nornera.android.location.internal;

import android.location.Location;

public class SpeedCalculator
{
  /**
   * Multiplier for the speed
   */
  private long weight;

  private double minSpeed;

  private double maxSpeed;

  public SpeedCalculator(long weight, double minSpeed, double maxSpeed)
  {
    this.weight = weight;
    this.minSpeed = minSpeed;
    this.maxSpeed = maxSpeed;
  }

  public double estimateSpeed(OutdoorFingerprint previous, OutdoorFingerprint current)
  {
    GpsScan currentScan = current.getGpsScan();
    double accuracy = currentScan != null ? currentScan.getAccuracy() : 0;
    // Example: 100 m in 10,000 ms gives 0.01, which weight 1000 turns into 10; accuracy 20 raises
    // it to 20, and clamping to 5..50 keeps 20. With no previous fingerprint the speed is 0 and
    // ends at minSpeed.
    double speed = previous != null ? Math.max(speedBetween(previous.getGpsScan(), currentScan) * weight, accuracy) : 0;
    return Math.min(maxSpeed, Math.max(minSpeed, speed));
  }

  private double speedBetween(GpsScan previous, GpsScan current)
  {
    if (previous != null && current != null)
    {
      Location prev = GpsScan.toLocation(previous);
      Location cur = GpsScan.toLocation(current);
      // Times are in milliseconds and distanceTo is in meters, so the raw speed is meters per
      // millisecond; a zero or negative time gives 0.
      long time = cur.getTime() - prev.getTime();
      if (time > 0)
      {
        return (double) cur.distanceTo(prev) / time;
      } else
      {
        return 0.0;
      }
    } else
    {
      return 0.0;
    }
  }

}
