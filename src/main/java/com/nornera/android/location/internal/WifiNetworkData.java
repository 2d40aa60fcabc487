/*
 * Pairs a BSSID and an SSID for JSON and converts them to and from an AccessPointKey.
 */
package com.nornera.android.location.internal;

import org.json.JSONObject;

import com.nornera.android.core.internal.JsonException;
import com.nornera.android.core.internal.JsonModel;

public class WifiNetworkData extends JsonModel
{
  @JsonField(name = "bssid")
  private String bssid;
  @JsonField(name = "ssid")
  private String ssid;

  public WifiNetworkData()
  {
  }

  /**
   * Calls this() and then parseFromJSON, so the fields come only from the given object; parse
   * failures are thrown as JsonException.
   */
  public WifiNetworkData(JSONObject jsonObject) throws JsonException
  {
    this();
    parseFromJSON(jsonObject);
  }

  public WifiNetworkData(AccessPointKey accessPointKey)
  {
    bssid = accessPointKey.getBssid();
    ssid = accessPointKey.getSsid();
  }

  public AccessPointKey toLocation()
  {
    return new AccessPointKey(bssid, ssid);
  }
}
