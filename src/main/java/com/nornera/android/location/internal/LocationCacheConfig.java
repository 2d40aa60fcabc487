/*
 * Maps the visit detection cache and confidence parameters between a JSON object and a
 * VisitDetectionConfig. A model is built either by parsing JSON or by copying a
 * VisitDetectionConfig field by field, and toConfig rebuilds a VisitDetectionConfig through its
 * builder, so values read from JSON can become a config and a config can be written back as JSON.
 */
package com.nornera.android.location.internal;

import org.json.JSONObject;

import com.nornera.android.core.internal.JsonException;
import com.nornera.android.core.internal.JsonModel;

/**
 * JSON model of the visit detection cache parameters.
 */
public class LocationCacheConfig extends JsonModel {
    @JsonField(name = "ww_enabled")
    private boolean wifiScanEnabled;

    @JsonField(name = "cache_enabled")
    private boolean cacheEnabled;

    @JsonField(name = "cache_size")
    private int cacheSize;

    @JsonField(name = "relevant_time")
    private long relevantTime;

    @JsonField(name = "gps_distance")
    private float gpsDistance;

    @JsonField(name = "wifi_similarity")
    private float wifiSimilarity;

    @JsonField(name = "connected_factor")
    private int connectedFactor;

    @JsonField(name = "medium_confidence")
    private int mediumConfidence;

    @JsonField(name = "high_confidence")
    private int highConfidence;

    @JsonField(name = "act_recog_min_confidence")
    private int activityRecognitionMinConfidence;

    @JsonField(name = "cache_threshold")
    private int cacheThreshold;

    /**
     * Leaves every field at its Java default, false or zero, until parseFromJSON fills it.
     */
    public LocationCacheConfig() {
    }

    public LocationCacheConfig(JSONObject json) throws JsonException {
        this();
        parseFromJSON(json);
    }

    /**
     * Copies all eleven values one to one, so this constructor followed by toConfig keeps each
     * value; wifiScanEnabled carries the wifi weight flag under the JSON key ww_enabled.
     */
    public LocationCacheConfig(VisitDetectionConfig other) {
        this.wifiScanEnabled = other.isWifiWeightEnabled();
        this.cacheEnabled = other.isCacheEnabled();
        this.cacheSize = other.getCacheSize();
        this.relevantTime = other.getRelevantTime();
        this.gpsDistance = other.getGpsDistanceThreshold();
        this.wifiSimilarity = other.getWifiSimilarityThreshold();
        this.connectedFactor = other.getConnectedFactor();
        this.mediumConfidence = other.getMediumConfidenceThreshold();
        this.highConfidence = other.getHighConfidenceThreshold();
        this.activityRecognitionMinConfidence = other.getActivityRecognitionMinConfidence();
        this.cacheThreshold = other.getCacheMatchThreshold();
    }

    /**
     * Passes every field to its matching builder setter, in the same order the copying constructor
     * reads them, and returns the built config.
     */
    public VisitDetectionConfig toConfig() {
        return new VisitDetectionConfig.VisitDetectionConfigBuilder()
                .setWifiWeightEnabled(wifiScanEnabled)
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
    }
}
