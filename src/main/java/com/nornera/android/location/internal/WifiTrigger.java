/*
 * Fires when the previous Wi-Fi scan has no connected access point and the current scan has one.
 * It returns 1 in that case and 0 otherwise.
 */
package com.nornera.android.location.internal;

import java.util.Collection;

public class WifiTrigger implements Trigger<WifiScan>
{

  public WifiTrigger()
  {

  }

  @Override
  public TriggerResult evaluate(WifiScan previous, WifiScan current)
  {
    // Without both scans, or below without both measurement lists, there is nothing to compare, so
    // 0 is returned.
    if (previous == null || current == null)
    {
      return new TriggerResult("wifi_trigger", 0);
    }

    Collection<AccessPointMeasure> prevAccessPoints = previous.getAccessPointMeasures();
    Collection<AccessPointMeasure> currentAccessPoints = current.getAccessPointMeasures();

    if (prevAccessPoints == null || currentAccessPoints == null)
    {
      return new TriggerResult("wifi_trigger", 0);
    }

    // positive trigger evaluation when there is no connected access point in previous visit but there is one in current visit
    if (!hasConnectedAp(prevAccessPoints) && hasConnectedAp(currentAccessPoints))
    {
      return new TriggerResult("wifi_trigger", 1);
    }

    return new TriggerResult("wifi_trigger", 0);
  }

  /**
   * Returns on the first connected measurement; an empty collection gives false, so a current scan
   * with no measurements never fires.
   */
  private boolean hasConnectedAp(Collection<AccessPointMeasure> aps)
  {
    for (AccessPointMeasure ap : aps)
    {
      if (ap.isConnected())
      {
        return true;
      }
    }
    return false;
  }
}
