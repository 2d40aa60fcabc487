/*
 * Turns a WifiInfoSnapshot's MAC address and link speed into a map.
 */
package com.nornera.android.location.internal;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.nornera.android.core.util.CollectionUtils;

public class WifiConnectionInfo
{
    private String macAddress;

    private int linkSpeed;


    public WifiConnectionInfo(WifiInfoSnapshot wifiInfoSnapshot)
    {
        this.macAddress = wifiInfoSnapshot.getMacAddress();
        this.linkSpeed = wifiInfoSnapshot.getLinkSpeed();
    }

    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> map = new HashMap<>();
        // mac_address is omitted when null, while link_speed is always written because it is a
        // primitive int.
        CollectionUtils.putIfNotNull(map, "mac_address", macAddress);
        map.put("link_speed", linkSpeed);
        return map;
    }
}
