/*
 * Pairs an outdoor fingerprint with a hit count, both fixed at construction. Two entries are equal
 * only when their counts match and their fingerprints are equal.
 */
package com.nornera.android.location.internal;

public class FingerprintCacheEntry
{
    private OutdoorFingerprint fingerprint;
    /**
     * Set once by the constructor, so a new count means building a new entry. Because hits feeds
     * equals and hashCode, entries that differ only in count are distinct keys.
     */
    private int hits;

    public FingerprintCacheEntry(OutdoorFingerprint fingerprint, int hits)
    {
        this.fingerprint = fingerprint;
        this.hits = hits;
    }

    public OutdoorFingerprint getFingerprint()
    {
        return fingerprint;
    }

    public int getHits()
    {
        return hits;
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

        FingerprintCacheEntry that = (FingerprintCacheEntry) o;

        return hits == that.hits && fingerprint.equals(that.fingerprint);
    }

    @Override
    public int hashCode()
    {
        int result = fingerprint.hashCode();
        result = 31 * result + hits;
        return result;
    }

    @Override
    public String toString()
    {
        return "FingerprintCacheEntry{" + "fingerprint=" + fingerprint + ", hits=" + hits + '}';
    }
}
