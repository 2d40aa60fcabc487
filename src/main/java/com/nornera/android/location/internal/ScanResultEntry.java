/*
 * Copies a BluetoothResult's address and rssi when constructed and turns them into a map for
 * serialization.
 */
package com.nornera.android.location.internal;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.nornera.android.core.util.CollectionUtils;

public class ScanResultEntry
{
    private String address;

    private int rssi;

    ScanResultEntry(BluetoothResult item)
    {
        address = item.getAddress();
        rssi = item.getRssi();
    }


    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> map = new HashMap<>();
        // The address key is left out when null, while rssi is always present because it is a
        // primitive int.
        CollectionUtils.putIfNotNull(map, "address", address);
        map.put("rssi", rssi);
        return map;
    }
}
