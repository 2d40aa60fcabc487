/*
 * Converts a Wi-Fi scan to and from JSON. It holds each access point measurement as
 * WifiApMeasureData, keeps the scan timestamp and, when present, keeps the connected network info
 * as ConnectedWifiData.
 */
package com.nornera.android.location.internal;

import java.util.ArrayList;
import java.util.Collection;

import com.nornera.android.core.internal.JsonModel;

public class WifiScanData extends JsonModel
{
  @JsonField(name = "ap_measures")
  private Collection<WifiApMeasureData> apMeasures;
  @JsonField(name = "ts")
  private long timestamp;
  @JsonField(name = "connected_info")
  private ConnectedWifiData connectedInfo;

  public WifiScanData()
  {
  }

  public WifiScanData(WifiScan wifiScan)
  {
    this.apMeasures = new ArrayList<WifiApMeasureData>();
    for (AccessPointMeasure accessPointMeasure : wifiScan.getAccessPointMeasures())
    {
      // Null measurements are skipped, so the stored count can be smaller than the scan's.
      if (accessPointMeasure != null)
      {
        this.apMeasures.add(new WifiApMeasureData(accessPointMeasure));
      }
    }
    this.timestamp = wifiScan.getTimestamp();
    if (wifiScan.getConnectedInfo() != null)
    {
      this.connectedInfo = new ConnectedWifiData(wifiScan.getConnectedInfo());
    }
  }

  public WifiScan toLocation()
  {
    // The list is null when this object came from the no-argument constructor and was never
    // filled; an empty list then gives a scan with no measurements.
    if (this.apMeasures == null)
    {
      apMeasures = new ArrayList<WifiApMeasureData>();
    }

    Collection<AccessPointMeasure> measures = new ArrayList<AccessPointMeasure>();
    for (WifiApMeasureData data : apMeasures)
    {
      measures.add(data.toLocation());
    }

    // Stays null when no connected info was stored, and WifiScan receives that null.
    WifiInfoSnapshot connect = null;
    if (connectedInfo != null)
    {
      connect = connectedInfo.toLocation();
    }

    return new WifiScan(measures, connect, timestamp);
  }
}
