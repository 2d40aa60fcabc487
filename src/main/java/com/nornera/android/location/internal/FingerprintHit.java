/*
 * Converts a cached fingerprint and its hit count to and from JSON, moving between
 * FingerprintCacheEntry and the JSON-backed LocationFingerprint.
 */
package com.nornera.android.location.internal;

import org.json.JSONObject;

import com.nornera.android.core.internal.JsonException;
import com.nornera.android.core.internal.JsonModel;

public class FingerprintHit extends JsonModel {

    @JsonField(name = "hits")
    private int hits;

    @JsonField(name = "fingerprint")
    private LocationFingerprint fingerprint;

    public FingerprintHit() {

    }

    public FingerprintHit(JSONObject object) throws JsonException {
        this();
        parseFromJSON(object);
    }

    public FingerprintHit(FingerprintCacheEntry entry) {
        hits = entry.getHits();
        fingerprint = new LocationFingerprint(entry.getFingerprint());
    }

    /**
     * Returns null when no fingerprint was parsed or set, so callers must check the result before
     * using it; the hit count alone cannot produce an entry.
     */
    public FingerprintCacheEntry toFingerprintHit() {
        if (fingerprint != null) {
            return new FingerprintCacheEntry(fingerprint.toLocationSample(), hits);
        } else {
            return null;
        }
    }
}
