/*
 * Carries the connected Wi-Fi network's BSSID, MAC address, SSID, level and link speed between a
 * WifiInfoSnapshot and JSON. The constructor reads each value from the snapshot, and toLocation
 * feeds the values back through WifiInfoSnapshot.Builder.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.internal.JsonModel;

public class ConnectedWifiData extends JsonModel
{
  @JsonField(name = "bssid")
  private String bssid;
  @JsonField(name = "mac_address")
  private String macAddress;
  @JsonField(name = "ssid")
  private String ssid;
  @JsonField(name = "level")
  private int level;
  @JsonField(name = "link_speed")
  private int linkSpeed;

  public ConnectedWifiData()
  {
  }

  public ConnectedWifiData(WifiInfoSnapshot wifiInfoSnapshot)
  {
    this.bssid = wifiInfoSnapshot.getBssid();
    this.macAddress = wifiInfoSnapshot.getMacAddress();
    this.ssid = wifiInfoSnapshot.getSsid();
    this.level = wifiInfoSnapshot.getLevel();
    this.linkSpeed = wifiInfoSnapshot.getLinkSpeed();
  }

  /**
   * Level and link speed are primitive ints, so a value that was never filled comes back as 0
   * rather than null.
   */
  public WifiInfoSnapshot toLocation()
  {
    return new WifiInfoSnapshot.Builder()
        .setBssid(bssid)
        .setMacAddress(macAddress)
        .setSsid(ssid)
        .setLevel(level)
        .setLinkSpeed(linkSpeed)
        .build();
  }
}
