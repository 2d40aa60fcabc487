/*
 * Holds one access point's reading from a network scan: its identifiers, signal level, timestamp,
 * connection and authentication flags, and venue name. A measure is made only through the nested
 * Builder or through the two static factories, which copy each field from a NetworkScanResult.
 * There are no setters, so a built measure never changes. equals and hashCode cover all seven
 * fields, so measures compare by value as set members, as map keys, and inside scans that hold
 * them.
 */
package com.nornera.android.location.internal;

import java.util.ArrayList;
import java.util.Collection;

public class AccessPointMeasure
{
    private String bssid;
    private String ssid;
    private int level;
    /**
     * Boxed so that a measure can carry no timestamp at all; equals and hashCode treat null as a
     * value of its own.
     */
    private Long timestamp;
    private boolean connected;
    private boolean authenticated;
    private String venueName;

    /**
     * Copies each getter of the scan result into the builder one for one; isAuthenticationEnabled
     * is the value that feeds the authenticated field.
     */
    public static AccessPointMeasure fromScanResult(NetworkScanResult scanResult)
    {
        return new AccessPointMeasure.Builder()
                .setBssid(scanResult.getBssid())
                .setSsid(scanResult.getSsid())
                .setLevel(scanResult.getLevel())
                .setTimestamp(scanResult.getTimestamp())
                .setConnected(scanResult.isConnected())
                .setAuthenticated(scanResult.isAuthenticationEnabled())
                .setVenueName(scanResult.getVenueName())
                .build();
    }

    /**
     * Converts the results in iteration order into a new ArrayList and skips null entries. Three
     * results with one null yield two measures, and an empty input yields an empty list.
     */
    public static Collection<AccessPointMeasure> fromScanResults(Collection<NetworkScanResult> scanResults)
    {
        Collection<AccessPointMeasure> accessPointMeasures = new ArrayList<>();

        for(NetworkScanResult scanResult : scanResults)
        {
            if (scanResult != null)
            {
                accessPointMeasures.add(AccessPointMeasure.fromScanResult(scanResult));
            }
        }

        return accessPointMeasures;
    }

    /**
     * Private, so the Builder is the only way in. A field the builder never set keeps the
     * builder's default: null for the strings and the timestamp, 0 for level, and false for both
     * flags.
     */
    private AccessPointMeasure(Builder builder)
    {
        bssid = builder.bssid;
        ssid = builder.ssid;
        level = builder.level;
        timestamp = builder.timestamp;
        connected = builder.connected;
        authenticated = builder.authenticated;
        venueName = builder.venueName;
    }

    public String getBssid()
    {
        return bssid;
    }

    public String getSsid()
    {
        return ssid;
    }

    public int getLevel()
    {
        return level;
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public boolean isAuthenticated()
    {
        return authenticated;
    }

    public String getVenueName()
    {
        return venueName;
    }

    /**
     * Each setter returns this same builder for chaining. build can be called again to get another
     * measure with the builder's current values.
     */
    public static class Builder
    {
        private String bssid;
        private String ssid;
        private int level;
        private Long timestamp;
        private boolean connected;
        private boolean authenticated;
        private String venueName;

        public Builder setBssid(String bssid)
        {
            this.bssid = bssid;
            return this;
        }

        public Builder setSsid(String ssid)
        {
            this.ssid = ssid;
            return this;
        }

        public Builder setLevel(int level)
        {
            this.level = level;
            return this;
        }

        public Builder setTimestamp(Long timestamp)
        {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setConnected(boolean connected)
        {
            this.connected = connected;
            return this;
        }

        public Builder setAuthenticated(boolean authenticated)
        {
            this.authenticated = authenticated;
            return this;
        }

        public Builder setVenueName(String venueName)
        {
            this.venueName = venueName;
            return this;
        }

        public AccessPointMeasure build()
        {
            return new AccessPointMeasure(this);
        }
    }

    /**
     * The primitive fields are compared first as cheap early exits, then each nullable field,
     * where two nulls count as equal.
     */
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

        AccessPointMeasure that = (AccessPointMeasure) o;

        if (level != that.level)
        {
            return false;
        }
        if (connected != that.connected)
        {
            return false;
        }
        if (authenticated != that.authenticated)
        {
            return false;
        }
        if (bssid != null ? !bssid.equals(that.bssid) : that.bssid != null)
        {
            return false;
        }
        if (ssid != null ? !ssid.equals(that.ssid) : that.ssid != null)
        {
            return false;
        }
        if (timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null)
        {
            return false;
        }
        return venueName != null ? venueName.equals(that.venueName) : that.venueName == null;
    }

    /**
     * Combines the same fields as equals with the usual multiply-by-31 scheme. A null field adds 0
     * and each boolean adds 1 or 0, so equal measures always give equal hashes.
     */
    @Override
    public int hashCode()
    {
        int result = bssid != null ? bssid.hashCode() : 0;
        result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
        result = 31 * result + level;
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        result = 31 * result + (connected ? 1 : 0);
        result = 31 * result + (authenticated ? 1 : 0);
        result = 31 * result + (venueName != null ? venueName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "AccessPointMeasure{" + "bssid='" + bssid + '\'' + ", ssid='" + ssid + '\'' + ", level=" + level + ", timestamp=" + timestamp
                + ", connected=" + connected + ", authenticated=" + authenticated + ", venueName='" + venueName + '\'' + '}';
    }
}
