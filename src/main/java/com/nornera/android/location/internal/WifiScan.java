/*
 * One Wi-Fi sample: the access point measurements seen, a snapshot of the connected network and
 * the time it was taken. All three fields are kept as given and take part in equals and hashCode.
 */
package com.nornera.android.location.internal;

import java.util.Collection;

public class WifiScan
{

  private Collection<AccessPointMeasure> accessPointMeasures;

  private WifiInfoSnapshot connectedInfo;

  private long timestamp;

  public WifiScan(Collection<AccessPointMeasure> accessPointMeasures, WifiInfoSnapshot connectedInfo, long timestamp)
  {
    // The collection is kept by reference, so later changes to it change this scan and its hash.
    this.accessPointMeasures = accessPointMeasures;
    this.connectedInfo = connectedInfo;
    this.timestamp = timestamp;
  }

  public Collection<AccessPointMeasure> getAccessPointMeasures()
  {
    return accessPointMeasures;
  }

  public WifiInfoSnapshot getConnectedInfo()
  {
    return connectedInfo;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    WifiScan wifiScan = (WifiScan) o;

    if (timestamp != wifiScan.timestamp)
      return false;
    // Follows the collection's own equals: two Lists need equal elements in the same order, two
    // Sets need only the same elements, and a List never equals a Set.
    if (accessPointMeasures != null ? !accessPointMeasures.equals(wifiScan.accessPointMeasures) : wifiScan.accessPointMeasures != null)
      return false;
    return connectedInfo != null ? connectedInfo.equals(wifiScan.connectedInfo) : wifiScan.connectedInfo == null;

  }

  @Override
  public int hashCode()
  {
    int result = accessPointMeasures != null ? accessPointMeasures.hashCode() : 0;
    result = 31 * result + (connectedInfo != null ? connectedInfo.hashCode() : 0);
    // Folds the 64-bit timestamp into 32 bits by XOR of its two halves, as Long.hashCode does.
    result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
    return result;
  }

  @Override
  public String toString()
  {
    return "WifiScan{" +
        "accessPointMeasures=" + accessPointMeasures +
        ", connectedInfo=" + connectedInfo +
        ", timestamp=" + timestamp +
        '}';
  }
}
