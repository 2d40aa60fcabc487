/*
 * Combines an optional Wi-Fi scan, an optional GPS scan and a timestamp into one fingerprint. The
 * four constructors cover each mix of present scans. A scan that is not passed stays null, so
 * callers must check the getters. Two fingerprints are equal only when the timestamp and both
 * scans agree, including whether each scan is absent.
 */
package com.nornera.android.location.internal;

public class OutdoorFingerprint
{
    private GpsScan gpsScan;
    private WifiScan wifiScan;
    private long elapsedTimestamp;

    public OutdoorFingerprint(WifiScan wifiScan, GpsScan gpsScan, long elapsedTimestamp)
    {
        this.gpsScan = gpsScan;
        this.wifiScan = wifiScan;
        this.elapsedTimestamp = elapsedTimestamp;
    }

    public OutdoorFingerprint(WifiScan wifiScan, long elapsedTimestamp)
    {
        this.wifiScan = wifiScan;
        this.elapsedTimestamp = elapsedTimestamp;
    }

    public OutdoorFingerprint(GpsScan gpsScan, long elapsedTimestamp)
    {
        this.gpsScan = gpsScan;
        this.elapsedTimestamp = elapsedTimestamp;
    }

    /**
     * Leaves both scans null. Such a fingerprint equals another only if the other has the same
     * timestamp and no scans either.
     */
    public OutdoorFingerprint(long elapsedTimestamp)
    {
        this.elapsedTimestamp = elapsedTimestamp;
    }

    public GpsScan getGpsScan()
    {
        return gpsScan;
    }

    public WifiScan getWifiScan()
    {
        return wifiScan;
    }

    public long getElapsedTimestamp()
    {
        return elapsedTimestamp;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        OutdoorFingerprint that = (OutdoorFingerprint) o;

        // The timestamp is compared first because it is the cheapest test, and the nullable scans
        // follow.
        if (elapsedTimestamp != that.elapsedTimestamp)
        {
            return false;
        }
        if (gpsScan != null ? !gpsScan.equals(that.gpsScan) : that.gpsScan != null)
        {
            return false;
        }
        return wifiScan != null ? wifiScan.equals(that.wifiScan) : that.wifiScan == null;

    }

    @Override
    public int hashCode()
    {
        int result = gpsScan != null ? gpsScan.hashCode() : 0;
        result = 31 * result + (wifiScan != null ? wifiScan.hashCode() : 0);
        result = 31 * result + (int) (elapsedTimestamp ^ (elapsedTimestamp >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "OutdoorFingerprint{" + "gpsScan=" + (gpsScan != null ? gpsScan.toString() : "null") + ", wifiScan="
                + (wifiScan != null ? wifiScan.toString() : "null") + ", elapsedTimestamp=" + elapsedTimestamp + '}';
    }
}
