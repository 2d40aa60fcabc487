/*
 * Maps the visits predictor parameters between a JSON object and a ScanRequest. The copying
 * constructor and toConfig move the same fourteen values, converting the meaningful times between
 * a list of MeaningfulTime models for JSON and a set of TimeOfDay values for ScanRequest. A null
 * list of times stays null in both directions, unlike an empty one.
 */
package com.nornera.android.location.internal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import com.nornera.android.core.internal.JsonException;
import com.nornera.android.core.internal.JsonModel;

/**
 * JSON model of the visits predictor parameters (<code>ScanRequest</code>).
 */
public class VisitsPredictorConfig extends JsonModel {

    /**
     * Boxed, so it can hold null; no default is substituted for null anywhere in this class.
     */
    @JsonField(name = "tg_enabled")
    private Boolean tgEnabled;

    @JsonField(name = "pa_enabled")
    private boolean paEnabled;

    @JsonField(name = "dwell_time")
    private long dwellTime;

    @JsonField(name = "transit_radius")
    private double transitRadius;

    @JsonField(name = "transit_max_radius")
    private double transitMaxRadius;

    @JsonField(name = "radius")
    private int radius;

    @JsonField(name = "max_radius")
    private int maxRadius;

    @JsonField(name = "latency")
    private long latency;

    @JsonField(name = "max_latency")
    private long maxLatency;

    @JsonField(name = "max_runs")
    private int maxRuns;

    @JsonField(name = "exp_threshold")
    private int expThreshold;

    @JsonField(name = "transit_backoff")
    private int transitBackoff;

    /**
     * Boxed like tgEnabled, so a null value reaches the ScanRequest builder unchanged.
     */
    @JsonField(name = "responsiveness_delay")
    private Integer responsivenessDelay;

    /**
     * Kept as a list for JSON, while ScanRequest takes a set.
     */
    @JsonField(name = "meaningful_times")
    private List<MeaningfulTime> meaningfulTimes;

    public VisitsPredictorConfig() {
    }

    public VisitsPredictorConfig(JSONObject json) throws JsonException {
        this();
        parseFromJSON(json);
    }

    public VisitsPredictorConfig(ScanRequest other) {
        this.tgEnabled = other.getTgEnabled();
        this.paEnabled = other.isPaEnabled();
        this.dwellTime = other.getDwellTime();
        this.transitRadius = other.getTransitRadius();
        this.transitMaxRadius = other.getTransitMaxRadius();
        this.radius = other.getRadius();
        this.maxRadius = other.getMaxRadius();
        this.latency = other.getLatency();
        this.maxLatency = other.getMaxLatency();
        this.maxRuns = other.getMaxRuns();
        this.expThreshold = other.getExpThreshold();
        this.transitBackoff = other.getTransitBackoff();
        this.responsivenessDelay = other.getResponsivenessDelay();

        // The list is created only when the source has times, so a ScanRequest without them leaves
        // meaningfulTimes null rather than empty.
        if (other.getMeaningfulTimes() != null) {
            this.meaningfulTimes = new ArrayList<>();
            for (TimeOfDay meaningfulTime : other.getMeaningfulTimes()) {
                meaningfulTimes.add(new MeaningfulTime(meaningfulTime));
            }
        }
    }

    /**
     * Collects the times into a HashSet, so the order of the JSON list is not kept; an empty list
     * gives an empty set while a missing one gives null.
     */
    public ScanRequest toConfig() {
        Set<TimeOfDay> times = null;
        if (meaningfulTimes != null) {
            times = new HashSet<>();
            for (MeaningfulTime meaningfulTime : meaningfulTimes) {
                times.add(meaningfulTime.toMeaningfulTime());
            }
        }

        return new ScanRequest.Builder()
                .setTgEnabled(tgEnabled)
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
                .setTransitBackoff(transitBackoff)
                .setResponsivenessDelay(responsivenessDelay)
                .setMeaningfulTimes(times)
                .build();
    }
}
