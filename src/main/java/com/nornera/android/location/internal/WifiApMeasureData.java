/*
 * Copies one access point measurement (BSSID, SSID, level, connected and authenticated flags,
 * timestamp and venue name) into JSON fields, and rebuilds an AccessPointMeasure through its
 * Builder.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.internal.JsonModel;

public class WifiApMeasureData extends JsonModel
{
  @JsonField(name = "bssid")
  private String bssid;
  @JsonField(name = "ssid")
  private String ssid;
  @JsonField(name = "level")
  private int level;
  @JsonField(name = "con")
  private boolean connected;
  @JsonField(name = "auth")
  private boolean auth;
  /**
   * The timestamp is a boxed Long, so a measure without one keeps null; the level and the two
   * flags are primitives and default to 0 and false.
   */
  @JsonField(name = "ap_ts")
  private Long apTimestamp;
  @JsonField(name = "venue_name")
  private String venueName;

  public WifiApMeasureData()
  {
  }

  public WifiApMeasureData(AccessPointMeasure accessPointMeasure)
  {
    this.bssid = accessPointMeasure.getBssid();
    this.ssid = accessPointMeasure.getSsid();
    this.level = accessPointMeasure.getLevel();
    this.connected = accessPointMeasure.isConnected();
    this.auth = accessPointMeasure.isAuthenticated();
    this.apTimestamp = accessPointMeasure.getTimestamp();
    this.venueName = accessPointMeasure.getVenueName();
  }

  public AccessPointMeasure toLocation()
  {
    return new AccessPointMeasure.Builder()
        .setBssid(bssid)
        .setSsid(ssid)
        .setLevel(level)
        .setConnected(connected)
        .setAuthenticated(auth)
        .setTimestamp(apTimestamp)
        .setVenueName(venueName)
        .build();
  }
}
