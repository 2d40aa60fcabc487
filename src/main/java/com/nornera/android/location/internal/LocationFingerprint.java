/*
 * Converts an OutdoorFingerprint to and from a JSON model holding optional wifi and GPS scan
 * models plus an elapsed timestamp. Either scan may be absent, and the null checks in both
 * directions keep a missing scan missing instead of creating an empty one.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.internal.JsonException;
import com.nornera.android.core.internal.JsonModel;

import org.json.JSONObject;

/**
 * JSON model of a fingerprint made of a wifi scan, a GPS scan and an elapsed timestamp.
 */
public class LocationFingerprint extends JsonModel {

    @JsonField(name = "wifi_scan")
    private WifiScanData wifiScan;

    @JsonField(name = "gps_scan")
    private GpsScanData gpsScan;

    @JsonField(name = "elapsed_ts")
    private long elapsedTimestamp;

    public LocationFingerprint() {

    }

    public LocationFingerprint(JSONObject object) throws JsonException {
        this();
        parseFromJSON(object);
    }

    public LocationFingerprint(OutdoorFingerprint fingerprint) {
        this.wifiScan = fingerprint.getWifiScan() != null ?
                new WifiScanData(fingerprint.getWifiScan()) :
                null;
        this.gpsScan = fingerprint.getGpsScan() != null ?
                new GpsScanData(fingerprint.getGpsScan()) :
                null;
        this.elapsedTimestamp = fingerprint.getElapsedTimestamp();
    }

    /**
     * Chooses the OutdoorFingerprint constructor by which scans are present: both, GPS only, wifi
     * only, or neither; for example a model with only gps_scan parsed becomes an
     * OutdoorFingerprint of the GPS location and the elapsed timestamp. The timestamp is passed in
     * every case.
     */
    public OutdoorFingerprint toLocationSample() {
        if (gpsScan != null && wifiScan != null) {
            return new OutdoorFingerprint(
                    wifiScan.toLocation(),
                    gpsScan.toLocation(),
                    elapsedTimestamp);
        } else if (gpsScan != null) {
            return new OutdoorFingerprint(
                    gpsScan.toLocation(),
                    elapsedTimestamp);
        } else if (wifiScan != null) {
            return new OutdoorFingerprint(
                    wifiScan.toLocation(),
                    elapsedTimestamp);
        } else {
            return new OutdoorFingerprint(elapsedTimestamp);
        }
    }
}
