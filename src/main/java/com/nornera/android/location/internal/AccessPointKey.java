package com.nornera.android.location.internal;

/**
 * Key for one access point, usable in hash maps and sets because equals and hashCode cover both
 * fields.
 */
public class AccessPointKey
{

  private final String bssid;

  private final String ssid;

  /**
   * Whether the device was connected to this access point when the key was made. It is not part
   * of equals and hashCode, so a connected key still matches a stored one.
   */
  private final boolean connected;

  public AccessPointKey(final String bssid, final String ssid)
  {
    this(bssid, ssid, false);
  }

  public AccessPointKey(final String bssid, final String ssid, final boolean connected)
  {
    this.bssid = bssid;
    this.ssid = ssid;
    this.connected = connected;
  }

  public String getBssid()
  {
    return bssid;
  }

  public String getSsid()
  {
    return ssid;
  }

  public boolean isConnected()
  {
    return connected;
  }

  /**
   * BSSID and SSID must both match, with null equal only to null. Two keys with the same BSSID but
   * a different SSID are distinct.
   */
  @Override
  public boolean equals(final Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    final AccessPointKey accessPointKey = (AccessPointKey) o;

    if (bssid != null ? !bssid.equals(accessPointKey.bssid) : accessPointKey.bssid != null)
      return false;
    return ssid != null ? ssid.equals(accessPointKey.ssid) : accessPointKey.ssid == null;


  }

  @Override
  public int hashCode()
  {
    int result = bssid != null ? bssid.hashCode() : 0;
    result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "WifiKey{" +
        "bssid='" + bssid + '\'' +
        ", ssid='" + ssid + '\'' +
        '}';
  }

  /**
   * Does this {@link AccessPointKey} have BSSID or SSID ?
   *
   * @return true if BSSID is not null OR SSID is not null
   */
  public boolean hasBssidOrSsid()
  {
    return bssid != null || ssid != null;
  }


}
