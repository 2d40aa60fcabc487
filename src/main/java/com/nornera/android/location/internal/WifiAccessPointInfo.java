/*
 * Converts one NetworkScanResult into a flat map keyed by short names. WifiScanReport builds one
 * of these maps per access point.
 */
package com.nornera.android.location.internal;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.nornera.android.core.util.CollectionUtils;

class WifiAccessPointInfo
{
    private String ssid;

    private String bssid;

    private Integer level;

    private Long apTimestamp;

    private Boolean connected;

    private Boolean authenticated;

    private String venueName;

    public WifiAccessPointInfo(NetworkScanResult networkScanItem)
    {
        this.ssid = networkScanItem.getSsid();
        this.bssid = networkScanItem.getBssid();
        this.level = networkScanItem.getLevel();
        this.apTimestamp = networkScanItem.getTimestamp();
        this.connected = networkScanItem.isConnected();
        this.authenticated = networkScanItem.isAuthenticationEnabled();
        this.venueName = networkScanItem.getVenueName();
    }

    Map<String, Serializable> toMap()
    {
        HashMap<String, Serializable> map = new HashMap<>();
        // Every field is a String or a boxed value. Any field that is null is left out of the map
        // rather than stored as null.
        CollectionUtils.putIfNotNull(map, "ssid", ssid);
        CollectionUtils.putIfNotNull(map, "bssid", bssid);
        CollectionUtils.putIfNotNull(map, "level", level);
        // The keys are fixed strings: ap_ts carries the scan item's timestamp, con the connected
        // flag, and auth the authentication flag.
        CollectionUtils.putIfNotNull(map, "ap_ts", apTimestamp);
        CollectionUtils.putIfNotNull(map, "con", connected);
        CollectionUtils.putIfNotNull(map, "auth", authenticated);
        CollectionUtils.putIfNotNull(map, "venue_name", venueName);
        return map;
    }
}
