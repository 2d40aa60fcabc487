/*
 * Pairs a collection of Bluetooth results with the timestamp of the scan. It is a value type with
 * no setters, and equals and hashCode compare both the collection contents and the timestamp.
 */
package com.nornera.android.location.internal;

import java.util.Collection;

public class BluetoothScan
{

    private Collection<BluetoothResult> scanResults;
    private long timestamp;

    public BluetoothScan(Collection<BluetoothResult> scanResults, long timestamp)
    {
        this.scanResults = scanResults;
        this.timestamp = timestamp;
    }

    public Collection<BluetoothResult> getScanResults() {
        return scanResults;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BluetoothScan that = (BluetoothScan) o;

        if (timestamp != that.timestamp) return false;
        return scanResults.equals(that.scanResults);
    }

    @Override
    public int hashCode()
    {
        int result = scanResults.hashCode();
        // Folds the 64-bit timestamp into 32 bits by XOR of its high and low halves, the same mix
        // Long.hashCode uses.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "BluetoothScan{" +
                "bluetoothScanResults=" + scanResults +
                ", timestamp=" + timestamp +
                '}';
    }
}
