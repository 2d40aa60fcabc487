/*
 * Payload for one Wi-Fi scan batch: the scan items, the connection snapshot and a timestamp.
 * WifiScanModule creates these, and WifiScanListener casts incoming payloads to this type.
 */
package com.nornera.android.location.internal;

import com.nornera.android.location.LocationEventPayload;

import java.util.Collection;

public class WifiScanBatchEvent implements LocationEventPayload
{

    private WifiInfoSnapshot connection;

    private Collection<NetworkScanResult> scanItems;

    /**
     * Set by WifiScanModule either to the latest scan timestamp or to clock.now() at the moment
     * the batch is built.
     */
    private long timestamp;

    public WifiScanBatchEvent(Collection<NetworkScanResult> scanItems, WifiInfoSnapshot connection, long timestamp)
    {
        this.scanItems = scanItems;
        this.timestamp = timestamp;
        this.connection = connection;
    }

    public Collection<NetworkScanResult> getScanItems()
    {
        return scanItems;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public WifiInfoSnapshot getConnection()
    {
        return connection;
    }

}
