/*
 * Holds one Bluetooth result's MAC address and signal strength for JSON. It copies them from a
 * BluetoothResult and builds a new BluetoothResult from them in toLocation.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.internal.JsonModel;

public class BluetoothResultData extends JsonModel
{
  @JsonField(name = "mac_address")
  private String macAddress;
  @JsonField(name = "rssi")
  private int rssi;

  public BluetoothResultData()
  {
  }

  public BluetoothResultData(BluetoothResult bluetoothResult)
  {
    this.macAddress = bluetoothResult.getMacAddress();
    this.rssi = bluetoothResult.getRssi();
  }

  public BluetoothResult toLocation()
  {
    return new BluetoothResult(macAddress, rssi);
  }
}
