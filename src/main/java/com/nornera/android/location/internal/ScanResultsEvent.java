/*
 * Holds BluetoothResult items with a timestamp. WifiScanResultsListener passes both to
 * onScanResults, and WifiScanResultsPayload serializes the items.
 */
package com.nornera.android.location.internal;

import com.nornera.android.location.LocationEventPayload;

import java.util.Collection;

public class ScanResultsEvent implements LocationEventPayload
{

    private Collection<BluetoothResult> items;

    private long timestamp;

    public Collection<BluetoothResult> getItems()
    {
        return items;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public ScanResultsEvent(Collection<BluetoothResult> items, long timestamp)
    {
        // The collection is stored as given.
        this.items = items;
        this.timestamp = timestamp;
    }

}
