/*
 * Visit-manager settings read from JSON under the annotated keys, each boxed so null means the key
 * was not sent. toConfig splits them into a VisitDetectionConfig for detection thresholds and the
 * cache, and a ScanRequest for radii, latencies, runs, backoff and meaningful times. It then wraps
 * both, along with the enable flag and refreshLatency, in a VisitManagerConfig. reset returns
 * every field to null, so a later toConfig passes only nulls to the builders.
 */
package com.nornera.android.location.internal;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.nornera.android.core.internal.JsonModel;

public class VenueConfig extends JsonModel
{
    @ConfigKey(key = "vm_enabled")
    private Boolean vmEnabled;

    @ConfigKey(key = "radius")
    private Integer radius;

    @ConfigKey(key = "max_radius")
    private Integer maxRadius;

    @ConfigKey(key = "latency")
    private Long latency;

    @ConfigKey(key = "max_latency")
    private Long maxLatency;

    @ConfigKey(key = "refresh_latency")
    private Long refreshLatency;

    @ConfigKey(key = "relevant_time")
    private Long relevantTime;

    @ConfigKey(key = "pa_enabled")
    private Boolean paEnabled;

    /**
     * Each entry is converted with toMeaningfulTime into a Set, so repeated times collapse
     * whenever TimeOfDay treats them as equal.
     */
    @ConfigKey(key = "meaningful_times")
    private List<MeaningfulTime> meaningfulTimes;

    @ConfigKey(key = "cache_enabled")
    private Boolean cacheEnabled;

    @ConfigKey(key = "cache_size")
    private Integer cacheSize;

    @ConfigKey(key = "max_runs")
    private Integer maxRuns;

    @ConfigKey(key = "exp_threshold")
    private Integer expThreshold;

    /**
     * Kept as the raw server string and mapped to an integer by resolveBackoffType only when
     * toConfig runs.
     */
    @ConfigKey(key = "transit_backoff")
    private String transitBackoff;

    @ConfigKey(key = "ww_enabled")
    private Boolean wwEnabled;

    @ConfigKey(key = "gps_distance")
    private Float gpsDistance;

    @ConfigKey(key = "wifi_similarity")
    private Float wifiSimilarity;

    @ConfigKey(key = "connected_factor")
    private Integer connectedFactor;

    @ConfigKey(key = "dwell_time")
    private Long dwellTime;

    @ConfigKey(key = "transit_radius")
    private Double transitRadius;

    @ConfigKey(key = "transit_max_radius")
    private Double transitMaxRadius;

    @ConfigKey(key = "medium_confidence")
    private Integer mediumConfidence;

    @ConfigKey(key = "high_confidence")
    private Integer highConfidence;

    @ConfigKey(key = "act_recog_min_confidence")
    private Integer activityRecognitionMinConfidence;

    @ConfigKey(key = "cache_threshold")
    private Integer cacheThreshold;

    @ConfigKey(key = "responsiveness_delay")
    private Integer responsivenessDelay;

    @ConfigKey(key = "tg_enabled")
    private Boolean tgEnabled;

    public VisitManagerConfig toConfig()
    {
        // Stays null when the key was absent, which differs from an empty list, since an empty
        // list yields an empty set.
        Set<TimeOfDay> timesOfDay = null;

        if (this.meaningfulTimes != null)
        {
            timesOfDay = new HashSet<>();
            for (MeaningfulTime meaningfulTime : meaningfulTimes)
            {
                timesOfDay.add(meaningfulTime.toMeaningfulTime());
            }
        }

        Integer transitBackoffValue = resolveBackoffType();

        // Detection settings go to VisitDetectionConfig, the scan and transit settings to
        // ScanRequest, and each value is passed through as-is.
        VisitDetectionConfig visitDetectionConfig = new VisitDetectionConfig.VisitDetectionConfigBuilder()
                .setWifiWeightEnabled(wwEnabled)
                .setCacheEnabled(cacheEnabled)
                .setCacheSize(cacheSize)
                .setRelevantTime(relevantTime)
                .setGpsDistanceThreshold(gpsDistance)
                .setWifiSimilarityThreshold(wifiSimilarity)
                .setConnectedFactor(connectedFactor)
                .setMediumConfidenceThreshold(mediumConfidence)
                .setHighConfidenceThreshold(highConfidence)
                .setActivityRecognitionMinConfidence(activityRecognitionMinConfidence)
                .setCacheMatchThreshold(cacheThreshold)
                .build();

        ScanRequest scanRequest = new ScanRequest.Builder()
                .setPaEnabled(paEnabled)
                .setDwellTime(dwellTime)
                .setTransitRadius(transitRadius)
                .setTransitMaxRadius(transitMaxRadius)
                .setRadius(radius)
                .setMaxRadius(maxRadius)
                .setLatency(latency)
                .setMaxLatency(maxLatency)
                .setMaxRuns(maxRuns)
                .setExpThreshold(expThreshold)
                .setTransitBackoff(transitBackoffValue)
                .setTimeOfDays(timesOfDay)
                .setResponsivenessDelay(responsivenessDelay)
                .setTgEnabled(tgEnabled)
                .build();

        // refreshLatency is passed to the builder as the visit duration, and the two nested
        // configs are attached as the detection and prediction parts.
        return new VisitManagerConfig.VisitManagerConfigBuilder()
                .setEnabled(vmEnabled)
                .setVisitDuration(refreshLatency)
                .setVisitDetectionConfig(visitDetectionConfig)
                .setVisitPredictionConfig(scanRequest)
                .build();
    }

    public void reset()
    {
        // Every field, including the list and the backoff string, is cleared, so after reset
        // toConfig gives null times of day and a null backoff.
        this.vmEnabled = null;
        this.radius = null;
        this.maxRadius = null;
        this.latency = null;
        this.maxLatency = null;
        this.refreshLatency = null;
        this.relevantTime = null;
        this.paEnabled = null;
        this.meaningfulTimes = null;
        this.cacheEnabled = null;
        this.cacheSize = null;
        this.maxRuns = null;
        this.expThreshold = null;
        this.transitBackoff = null;
        this.wwEnabled = null;
        this.gpsDistance = null;
        this.wifiSimilarity = null;
        this.connectedFactor = null;
        this.dwellTime = null;
        this.transitRadius = null;
        this.transitMaxRadius = null;
        this.mediumConfidence = null;
        this.highConfidence = null;
        this.activityRecognitionMinConfidence = null;
        this.cacheThreshold = null;
        this.responsivenessDelay = null;
        this.tgEnabled = null;
    }

    // 0 for a constant backoff, 1 otherwise
    private Integer resolveBackoffType()
    {
        // A missing string stays null, so the ScanRequest builder sees no backoff at all rather
        // than 1.
        Integer transitBackoffValue = null;
        if (transitBackoff != null)
        {
            // String switch uses equals, so matching is case-sensitive; "Constant" or
            // "exponential" both fall to the default and yield 1.
            switch (transitBackoff)
            {
                case "constant":
                    transitBackoffValue = 0;
                    break;
                case "linear":
                    transitBackoffValue = 1;
                    break;
                default:
                    transitBackoffValue = 1;
                    break;
            }
        }
        return transitBackoffValue;
    }
}
