/*
 * Serializes a scan batch into a map with ts and aps, where aps is a list of per-access-point maps
 * built by WifiAccessPointInfo.
 */
package com.nornera.android.location.internal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class WifiScanReport
{

    private long timestamp;

    private Collection<NetworkScanResult> apItems;

    public WifiScanReport(Collection<NetworkScanResult> apItems, long timestamp)
    {
        this.timestamp = timestamp;
        this.apItems = apItems;
    }

    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> map = new HashMap<>();
        // The list is sized to the input, although null items are skipped below, so aps may hold
        // fewer entries than apItems.
        ArrayList<Map<String, Serializable>> items = new ArrayList<>(apItems.size());
        for (NetworkScanResult item : apItems)
        {
            if (item != null)
            {
                WifiAccessPointInfo info = new WifiAccessPointInfo(item);
                Map<String, Serializable> entry = info.toMap();
                items.add(entry);
            }
        }
        map.put("ts", timestamp);
        map.put("aps", items);
        return map;
    }
}
