/*
 * Scores how closely two Wi-Fi scans match. score first requires both scans to hold access points.
 * It then checks whether the strongest connected access point is the same in both, which counts as
 * a match outright. Otherwise it computes a similarity, weighted by signal level or set-based
 * depending on config, and compares that with the configured threshold. Along the way it sets the
 * confidence field, and getPriority returns that field, so the priority reflects the most recent
 * score call.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.util.CommonUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WifiMatcher implements Scorer<WifiScan>
{
    /**
     * The similarity must exceed this value, not just reach it, to count as a match.
     */
    private float minSimilarity;
    private boolean weighted;
    private int confidence;
    /**
     * Multiplier applied to the weight of a connected strongest access point when computing
     * weighted similarity.
     */
    private int strongestWeight;
    private int lowSizeLimit;
    private int highSizeLimit;

    public WifiMatcher(VisitDetectionConfig config)
    {
        this.minSimilarity = config.getWifiSimilarityThreshold();
        this.weighted = config.isWifiWeightEnabled();
        this.strongestWeight = config.getConnectedFactor();
        this.lowSizeLimit = config.getMediumConfidenceThreshold();
        this.highSizeLimit = config.getHighConfidenceThreshold();
        // Starting confidence, kept until the first score call that gets past the empty checks
        // replaces it.
        this.confidence = 3;
    }

    @Override
    public int getPriority()
    {
        return confidence;
    }

    @Override
    public MatchResult score(WifiScan a, WifiScan b)
    {
        if(a == null || b == null)
        {
            return new MatchResult("wifi_match", 0);
        }

        Set<FeatureAttribute> featureAttributeSet = new HashSet<>();

        Collection<AccessPointMeasure> aAps = a.getAccessPoints();
        Collection<AccessPointMeasure> bAps = b.getAccessPoints();

        // Null or empty access point lists also score 0, and the confidence field is left as it
        // was.
        if(aAps == null || bAps == null || aAps.isEmpty() || bAps.isEmpty())
        {
            return new MatchResult("wifi_match", 0);
        }

        // The same connected strongest access point in both scans is a match
        boolean sameStrongest = sameStrongestAccessPoint(aAps, bAps);
        // Confidence is 4 on a strongest-point match; otherwise classifyOverlap gives 2, 3 or 4.
        // It is stored in the field before formatting, and that stored value is what getPriority
        // returns afterwards.
        this.confidence = sameStrongest ? 4 : classifyOverlap(aAps, bAps);
        featureAttributeSet.add(new FeatureAttribute("confidence", new ConfidenceFormatter(this.confidence).format()));

        if (sameStrongest)
        {
            featureAttributeSet.add(new FeatureAttribute("wifi_connected", Boolean.toString(true)));
            return new MatchResult("wifi_match", 1, featureAttributeSet);
        }
        // Else compute a similarity and compare it with the threshold
        float similarity;

        if(weighted)
        {
            similarity = weightedSimilarity(aAps, bAps);
        }
        else
        {
            similarity = jaccardSimilarity(aAps, bAps);
        }
        featureAttributeSet.add(new FeatureAttribute("wifi_similarity", Float.toString(similarity)));
        // Strictly greater: with a threshold of 0.5, a similarity of 0.5 gives 2 and 0.51 gives 1.
        return new MatchResult("wifi_match",
                similarity > minSimilarity ? 1 : 2, featureAttributeSet);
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

        WifiMatcher that = (WifiMatcher) o;

        return Float.compare(that.minSimilarity, minSimilarity) == 0;
    }

    @Override
    public int hashCode()
    {
        return (minSimilarity != +0.0f ? Float.floatToIntBits(minSimilarity) : 0);
    }

    private boolean sameStrongestAccessPoint(Collection<AccessPointMeasure> aColl, Collection<AccessPointMeasure> bColl)
    {
        AccessPointKey aStrongest = strongestAccessPoint(aColl);
        AccessPointKey bStrongest = strongestAccessPoint(bColl);
        // Both scans must have a strongest access point, the first one must be connected, and
        // their BSSID and SSID must be equal; a null on either side means no match.
        return aStrongest != null && aStrongest.isConnected() && aStrongest.equals(bStrongest);
    }

    /**
     * Wraps whatever CollectionFinder.findActive picks as a key that also carries the connected
     * flag, or returns null when it finds none.
     */
    private AccessPointKey strongestAccessPoint(Collection<AccessPointMeasure> aps)
    {
        AccessPointMeasure accessPointMeasure = CollectionFinder.findActive(aps);

        if(accessPointMeasure != null)
        {
            return new AccessPointKey(accessPointMeasure.getBssid(), accessPointMeasure.getSsid(), accessPointMeasure.isConnected());
        }

        return null;
    }

    /**
     * Keys here come from the two-argument constructor, built from BSSID and SSID only.
     */
    private Set<AccessPointKey> toAccessPointSet(Collection<AccessPointMeasure> collection)
    {
        Set<AccessPointKey> set = new HashSet<>();

        for (AccessPointMeasure ap : collection)
        {
            set.add(new AccessPointKey(ap.getBssid(), ap.getSsid()));
        }

        return set;
    }

    /**
     * When two measures share a key, the level of the last one seen is kept, because put
     * overwrites.
     */
    private Map<AccessPointKey, Integer> toLevelMap(Collection<AccessPointMeasure> collection)
    {
        Map<AccessPointKey, Integer> accessPointMeasureMap = new HashMap<>();

        for(AccessPointMeasure ap : collection)
        {
            accessPointMeasureMap.put(new AccessPointKey(ap.getBssid(), ap.getSsid()), ap.getLevel());
        }

        return accessPointMeasureMap;
    }

    /**
     * Maps a level onto a linear weight. -60 gives 3 + (-60 / 30) = 1, -30 gives 2, and -90 gives
     * 0; anything lower would go negative and is clamped to 0. A connected point's weight is
     * multiplied by strongestWeight: with a factor of 2, a reading of -30 gives 2 × 2 = 4.
     */
    private float weightFor(int level, boolean connected)
    {
        float weight = 3 + level / 30f;

        if(weight < 0)
        {
            return 0f;
        }

        return connected ? weight * strongestWeight : weight;
    }

    /**
     * Sums, for each key present in both maps, its weight from each side. A key gets the connected
     * boost on a side only if it is that side's strongest point and is connected.
     */
    private float weightedOverlap(Map<AccessPointKey, Integer> as, Map<AccessPointKey, Integer> bs, AccessPointKey aStrongest, AccessPointKey bStrongest)
    {
        float weight = 0f;

        for (AccessPointKey ap : as.keySet())
        {
            if (bs.containsKey(ap))
            {
                final boolean aConnected = aStrongest != null && aStrongest.isConnected() && ap.equals(aStrongest);
                final boolean bConnected = bStrongest != null && bStrongest.isConnected() && ap.equals(bStrongest);

                weight += weightFor(as.get(ap), aConnected) + weightFor(bs.get(ap), bConnected);
            }
        }

        return weight;
    }

    /**
     * Sums the weight of every key in both maps, with shared keys counted once per side. This is
     * the denominator used by weightedSimilarity.
     */
    private float unmatchedWeight(Map<AccessPointKey, Integer> as, Map<AccessPointKey, Integer> bs, AccessPointKey aStrongest, AccessPointKey bStrongest)
    {
        float weight = 0f;

        for (AccessPointKey ap : as.keySet())
        {
            final boolean aConnected = aStrongest != null && aStrongest.isConnected() && ap.equals(aStrongest);

            weight += weightFor(as.get(ap), aConnected);
        }

        for (AccessPointKey ap : bs.keySet())
        {
            final boolean bConnected = bStrongest != null && bStrongest.isConnected() && ap.equals(bStrongest);

            weight += weightFor(bs.get(ap), bConnected);
        }

        return weight;
    }

    private float jaccardSimilarity(Collection<AccessPointMeasure> as, Collection<AccessPointMeasure> bs)
    {
        return CommonUtils.setSimilarity(toAccessPointSet(as), toAccessPointSet(bs));
    }

    /**
     * The ratio of shared weight to total weight. Example: a = {X:-30, Y:-60} and b = {X:-30,
     * Z:-60}, none connected, give overlap 2 + 2 = 4 and total 2 + 1 + 2 + 1 = 6, so the
     * similarity is about 0.67.
     */
    private float weightedSimilarity(Collection<AccessPointMeasure> as, Collection<AccessPointMeasure> bs)
    {
        final AccessPointKey aStrongest = strongestAccessPoint(as);
        final AccessPointKey bStrongest = strongestAccessPoint(bs);

        final Map<AccessPointKey, Integer> aMap = toLevelMap(as);
        final Map<AccessPointKey, Integer> bMap = toLevelMap(bs);

        final float overlap = weightedOverlap(aMap, bMap, aStrongest, bStrongest);
        final float total = unmatchedWeight(aMap, bMap, aStrongest, bStrongest);

        // A zero total, as when every level is -90 or lower, returns 0 instead of the NaN that 0f
        // / 0f would give.
        if(total != 0f)
        {
            return overlap / total;
        }

        return 0f;
    }

    /**
     * Classifies by the size of the union of both scans' keys: at or below lowSizeLimit gives 2,
     * at or below highSizeLimit gives 3, and above that gives 4. With limits of 5 and 10, a union
     * of 7 keys gives 3.
     */
    private int classifyOverlap(Collection<AccessPointMeasure> aColl, Collection<AccessPointMeasure> bColl)
    {
        Set<AccessPointKey> aps = toAccessPointSet(aColl);
        Set<AccessPointKey> bps = toAccessPointSet(bColl);
        // addAll turns aps into the union in place. aps is a fresh set from toAccessPointSet, so
        // nothing outside this method changes.
        aps.addAll(bps);

        int size = aps.size();

        if(size <= lowSizeLimit)
        {
            return 2;
        }
        else if(size <= highSizeLimit)
        {
            return 3;
        }
        return 4;
    }
}
