/*
 * Remembers the last Wi-Fi scan list as comparable snapshots so that a new raw list can be tested
 * for equality against it. WifiScanModule uses this to recognise a repeated, stale batch.
 */
package com.nornera.android.location.internal;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.List;

public class ScanResultsHolder
{

    private List<ComparableScanResult> scanResults;

    public void update(List<ScanResult> rawScanResults)
    {
        // Passing null clears the stored snapshots.
        List<ComparableScanResult> scanResults = rawScanResults != null ? toSnapshots(rawScanResults) : null;
        this.scanResults = scanResults;
    }

    public boolean hasSameResults(List<ScanResult> rawScanResults)
    {
        if (scanResults == null && rawScanResults != null)return false;
        if (rawScanResults == null && scanResults != null)return false;
        // Two nulls count as the same results.
        if (scanResults == null && rawScanResults == null) return true;

        List<ComparableScanResult> currentResults = toSnapshots(rawScanResults);

        // List equality compares element by element in order, so the same results in a different
        // order do not match.
        return scanResults.equals(currentResults);
    }

    private List<ComparableScanResult> toSnapshots(List<ScanResult> scanResults)
    {
        List<ComparableScanResult> snapshots = new ArrayList<>();
        for (ScanResult scanResult : scanResults)
        {
            ComparableScanResult snapshot = ComparableScanResult.fromScanResult(scanResult);
            snapshots.add(snapshot);
        }
        return snapshots;
    }
}
