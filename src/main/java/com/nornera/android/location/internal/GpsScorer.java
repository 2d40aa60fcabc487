/*
 * Scores two GPS scans by the distance between their fixes: a distance within the threshold gives
 * 1, a larger one gives 2, and a missing scan or fix gives 0. The priority is recomputed from both
 * accuracies on each call that reaches two fixes, so getPriority reflects the last such call.
 */
package com.nornera.android.location.internal;

import java.util.HashSet;
import java.util.Set;

public class GpsScorer implements Scorer<GpsScan>
{

  /**
   * Compared inclusively against the DistanceUtils.distanceBetween result; it is also the only
   * field that equals and hashCode use.
   */
  private float threshold;
  /**
   * Starts at 1 and changes on each score call that has two fixes; the early returns leave the
   * previous value in place.
   */
  private int priority;

  public GpsScorer(float threshold)
  {
    this.threshold = threshold;
    priority = 1;
  }

  @Override
  public int getPriority()
  {
    return priority;
  }

  @Override
  public MatchResult score(GpsScan previous, GpsScan current)
  {
    if (previous == null || current == null)
    {
      return new MatchResult("gps_match", 0);
    }

    Set<FeatureAttribute> metadata = new HashSet<FeatureAttribute>();

    GpsFix previousFix = previous.getFix();
    GpsFix currentFix = current.getFix();

    if (previousFix == null || currentFix == null)
    {
      return new MatchResult("gps_match", 0);
    }

    priority = classifyDistance(previous.getAccuracy(), current.getAccuracy());
    float gpsDistance = DistanceUtils.distanceBetween(previousFix.getLatitude(), previousFix.getLongitude(), currentFix.getLatitude(), currentFix.getLongitude());

    metadata.add(new FeatureAttribute("gps_distance", Float.toString(gpsDistance)));
    metadata.add(new FeatureAttribute("confidence", new ConfidenceFormatter(priority).format()));

    // Example: with a threshold of 100, a distance of 80 gives 1 and a distance of 150 gives 2.
    int result = gpsDistance <= threshold ? 1 : 2;

    return new MatchResult("gps_match", result, metadata);
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    GpsScorer gpsScorer = (GpsScorer) o;

    // Two scorers with the same threshold are equal even when their priorities differ, so a
    // HashSet keeps only one of them.
    return Float.compare(gpsScorer.threshold, threshold) == 0;

  }

  @Override
  public int hashCode()
  {
    // Both +0.0f and -0.0f compare equal to +0.0f here, so both hash to 0.
    return (threshold != +0.0f ? Float.floatToIntBits(threshold) : 0);
  }

  /**
   * Uses the GPS accuracies of both scans to estimate the GpsScorer priority.
   */
  private int classifyDistance(float firstAccuracy, float secondAccuracy)
  {

    // The worse accuracy decides the result: accuracies 30 and 120 give 2, 30 and 600 give 1, and
    // 30 and 40 give 3.
    if (firstAccuracy >= 500.0f ||
        secondAccuracy >= 500.0f)
    {
      return 1;
    }

    if (firstAccuracy >= 50.0f ||
        secondAccuracy >= 50.0f)
    {
      return 2;
    }

    return 3;
  }
}
