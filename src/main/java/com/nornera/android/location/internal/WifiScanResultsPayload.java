/*
 * Serializes the BluetoothResult items of a ScanResultsEvent into a map with a single key,
 * scan_results, holding a list of ScanResultEntry maps.
 */
package com.nornera.android.location.internal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class WifiScanResultsPayload
{

    private Collection<BluetoothResult> scanItems;

    public WifiScanResultsPayload(ScanResultsEvent result)
    {
        // Only the items are kept. The event's timestamp is not part of this payload.
        this.scanItems = result.getItems();
    }

    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> map = new HashMap<>();
        ArrayList<Map<String, Serializable>> scanItemsList = new ArrayList<>(scanItems.size());
        for (BluetoothResult item : scanItems)
        {
            // Null items are skipped, so the list can be shorter than the input collection.
            if (item != null)
            {
                Map<String, Serializable> entry = new ScanResultEntry(item).toMap();
                scanItemsList.add(entry);
            }
        }
        map.put("scan_results", scanItemsList);
        return map;
    }
}
