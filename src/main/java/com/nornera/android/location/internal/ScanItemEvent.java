/*
 * Wraps a WifiScanListener as a payload. WifiScanModule subscribes to this type and passes the
 * wrapped listener to addListener.
 */
package com.nornera.android.location.internal;

import com.nornera.android.location.LocationEventPayload;

public class ScanItemEvent implements LocationEventPayload
{

    private WifiScanListener scanItem;

    private ScanItemEvent(WifiScanListener scanItem)
    {
        this.scanItem = scanItem;
    }

    public static ScanItemEvent of(WifiScanListener scanItem)
    {
        return new ScanItemEvent(scanItem);
    }

    public WifiScanListener getScanItem()
    {
        return scanItem;
    }
}
