/*
 * Converts a Bluetooth scan to and from JSON, wrapping each result in a BluetoothResultData and
 * keeping the scan timestamp.
 */
package com.nornera.android.location.internal;

import java.util.ArrayList;
import java.util.Collection;

import com.nornera.android.core.internal.JsonModel;

public class BluetoothScanData extends JsonModel
{
  @JsonField(name = "bt_results")
  private Collection<BluetoothResultData> bluetoothResults;
  @JsonField(name = "bt_ts")
  private long timestamp;

  public BluetoothScanData()
  {
  }

  public BluetoothScanData(BluetoothScan bluetoothScan)
  {
    this.bluetoothResults = new ArrayList<BluetoothResultData>();
    for (BluetoothResult scanResult : bluetoothScan.getScanResults())
    {
      // Null entries in the scan are dropped, so the stored list can be shorter than the source.
      if (scanResult != null)
      {
        this.bluetoothResults.add(new BluetoothResultData(scanResult));
      }
    }
    this.timestamp = bluetoothScan.getTimestamp();
  }

  public BluetoothScan toLocation()
  {
    // The list is null when this object came from the no-argument constructor and was never
    // filled; an empty list makes the scan come back with no results instead of failing.
    if (this.bluetoothResults == null)
    {
      bluetoothResults = new ArrayList<BluetoothResultData>();
    }

    Collection<BluetoothResult> results = new ArrayList<BluetoothResult>();
    for (BluetoothResultData data : bluetoothResults)
    {
      results.add(data.toLocation());
    }
    return new BluetoothScan(results, timestamp);
  }
}
