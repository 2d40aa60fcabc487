/*
 * Holds the tuning values for visit detection: cache switches and size, a relevant time window in
 * milliseconds, a GPS distance threshold, a Wi-Fi similarity threshold, confidence thresholds and
 * two further factors. Instances come from the public constructor through reset() or from
 * VisitDetectionConfigBuilder, whose null fields fall back to defaults written out again in the
 * private constructor. The class only stores, compares and prints these values, and checks none of
 * them, so their meaning rests with the code that reads them.
 */
package com.nornera.android.location.internal;

import java.util.concurrent.TimeUnit;

/**
 * Defines parameters for visit detection.
 */
public class VisitDetectionConfig
{
    /**
     * Three minutes, or 180000 milliseconds.
     */
    private static final long defaultRelevantTime = TimeUnit.MINUTES.toMillis(3);

    /**
     * The class has no setters, so after construction the public reset() is the only way to change
     * these fields.
     */
    private boolean wifiWeightEnabled;
    private boolean cacheEnabled;
    private int cacheSize;
    private long relevantTime;
    private float gpsDistanceThreshold;
    private float wifiSimilarityThreshold;
    private int connectedFactor;
    private int mediumConfidenceThreshold;
    private int highConfidenceThreshold;
    private int activityRecognitionMinConfidence;
    private int cacheMatchThreshold;

    public VisitDetectionConfig()
    {
        reset();
    }

    /**
     * Every default here is a literal repeated in reset(): cacheSize 10, gpsDistanceThreshold
     * 200.0f, wifiSimilarityThreshold 0.15f, connectedFactor 1, confidence thresholds 3 and 10,
     * activity recognition minimum 75 and cache match threshold 2. If one copy changes without the
     * other, a builder with nothing set produces a config that no longer equals new
     * VisitDetectionConfig().
     */
    private VisitDetectionConfig(VisitDetectionConfigBuilder builder)
    {
        wifiWeightEnabled = (builder.wifiWeightEnabled != null) ? builder.wifiWeightEnabled : false;
        cacheEnabled = (builder.cacheEnabled != null) ? builder.cacheEnabled : false;
        cacheSize = (builder.cacheSize != null) ? builder.cacheSize : 10;
        relevantTime = (builder.relevantTime != null) ? builder.relevantTime : defaultRelevantTime;
        // A set value is stored as it is, with no check that a threshold is positive or that the
        // medium threshold lies below the high one.
        gpsDistanceThreshold = (builder.gpsDistanceThreshold != null) ? builder.gpsDistanceThreshold : 200.0f;
        wifiSimilarityThreshold = (builder.wifiSimilarityThreshold != null) ? builder.wifiSimilarityThreshold : 0.15f;
        connectedFactor = (builder.connectedFactor != null) ? builder.connectedFactor : 1;
        mediumConfidenceThreshold = (builder.mediumConfidenceThreshold != null) ? builder.mediumConfidenceThreshold : 3;
        highConfidenceThreshold = (builder.highConfidenceThreshold != null) ? builder.highConfidenceThreshold : 10;
        activityRecognitionMinConfidence = (builder.activityRecognitionMinConfidence != null) ? builder.activityRecognitionMinConfidence : 75;
        cacheMatchThreshold = (builder.cacheMatchThreshold != null) ? builder.cacheMatchThreshold : 2;
    }

    public boolean isWifiWeightEnabled()
    {
        return wifiWeightEnabled;
    }

    public boolean isCacheEnabled()
    {
        return cacheEnabled;
    }

    public int getCacheSize()
    {
        return cacheSize;
    }

    public long getRelevantTime()
    {
        return relevantTime;
    }

    public float getGpsDistanceThreshold()
    {
        return gpsDistanceThreshold;
    }

    public float getWifiSimilarityThreshold()
    {
        return wifiSimilarityThreshold;
    }

    public int getConnectedFactor()
    {
        return connectedFactor;
    }

    public int getMediumConfidenceThreshold()
    {
        return mediumConfidenceThreshold;
    }

    public int getHighConfidenceThreshold()
    {
        return highConfidenceThreshold;
    }

    public int getActivityRecognitionMinConfidence()
    {
        return activityRecognitionMinConfidence;
    }

    public int getCacheMatchThreshold()
    {
        return cacheMatchThreshold;
    }

    /**
     * Resets all attributes to their defaults
     */
    public void reset()
    {
        // VisitManagerConfig.reset() calls this on the instance it holds, so every holder of that
        // shared object sees these defaults afterwards.
        cacheEnabled = false;
        wifiWeightEnabled = false;
        cacheSize = 10;
        relevantTime = defaultRelevantTime;
        gpsDistanceThreshold = 200.0f;
        wifiSimilarityThreshold = 0.15f;
        connectedFactor = 1;
        mediumConfidenceThreshold = 3;
        highConfidenceThreshold = 10;
        activityRecognitionMinConfidence = 75;
        cacheMatchThreshold = 2;
    }

    /**
     * Floats are compared with Float.compare rather than ==, so two NaN thresholds count as equal
     * while 0.0f and -0.0f count as different.
     */
    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        VisitDetectionConfig that = (VisitDetectionConfig) o;

        if(wifiWeightEnabled != that.wifiWeightEnabled)
        {
            return false;
        }
        if(cacheEnabled != that.cacheEnabled)
        {
            return false;
        }
        if(cacheSize != that.cacheSize)
        {
            return false;
        }
        if(relevantTime != that.relevantTime)
        {
            return false;
        }
        if(Float.compare(that.gpsDistanceThreshold, gpsDistanceThreshold) != 0)
        {
            return false;
        }
        if(Float.compare(that.wifiSimilarityThreshold, wifiSimilarityThreshold) != 0)
        {
            return false;
        }
        if(connectedFactor != that.connectedFactor)
        {
            return false;
        }
        if(mediumConfidenceThreshold != that.mediumConfidenceThreshold)
        {
            return false;
        }
        if(highConfidenceThreshold != that.highConfidenceThreshold)
        {
            return false;
        }
        if(activityRecognitionMinConfidence != that.activityRecognitionMinConfidence)
        {
            return false;
        }
        return cacheMatchThreshold == that.cacheMatchThreshold;

    }

    @Override
    public int hashCode()
    {
        int result = (wifiWeightEnabled ? 1 : 0);
        result = 31 * result + (cacheEnabled ? 1 : 0);
        // Int fields are added directly without folding, while the long relevantTime on the next
        // line is folded by XOR of its two halves.
        result = 31 * result + cacheSize;
        result = 31 * result + (int) (relevantTime ^ (relevantTime >>> 32));
        // A float that equals +0.0f numerically, which includes -0.0f, contributes 0, and any
        // other value contributes its bit pattern. Equal configs still get equal hashes, because
        // two configs that differ only in the sign of zero may share a hash without being equal.
        // The 200.0f default uses its bit pattern.
        result = 31 * result + (gpsDistanceThreshold != +0.0f ? Float.floatToIntBits(gpsDistanceThreshold) : 0);
        result = 31 * result + (wifiSimilarityThreshold != +0.0f ? Float.floatToIntBits(wifiSimilarityThreshold) : 0);
        result = 31 * result + connectedFactor;
        result = 31 * result + mediumConfidenceThreshold;
        result = 31 * result + highConfidenceThreshold;
        result = 31 * result + activityRecognitionMinConfidence;
        result = 31 * result + cacheMatchThreshold;
        return result;
    }

    /**
     * Prints the resolved values, floats in Java's default decimal form, for example 0.15 for the
     * default similarity threshold.
     */
    @Override
    public String toString()
    {
        return "VisitDetectionConfig{" + "wifiWeightEnabled=" + wifiWeightEnabled +
        ", cacheEnabled=" + cacheEnabled + ", cacheSize=" + cacheSize + ", relevantTime=" + relevantTime +
        ", gpsDistanceThreshold=" + gpsDistanceThreshold + ", wifiSimilarityThreshold=" + wifiSimilarityThreshold +
        ", connectedFactor=" + connectedFactor + ", mediumConfidenceThreshold=" + mediumConfidenceThreshold +
        ", highConfidenceThreshold=" + highConfidenceThreshold + ", activityRecognitionMinConfidence=" +
        activityRecognitionMinConfidence + ", cacheMatchThreshold=" + cacheMatchThreshold + '}';
    }

    /**
     * Boxed fields let null mean not set, so passing null to a setter cancels an earlier value and
     * the default returns in build().
     */
    public static class VisitDetectionConfigBuilder
    {
        private Boolean wifiWeightEnabled;
        private Boolean cacheEnabled;
        private Integer cacheSize;
        private Long relevantTime;
        private Float gpsDistanceThreshold;
        private Float wifiSimilarityThreshold;
        private Integer connectedFactor;
        private Integer mediumConfidenceThreshold;
        private Integer highConfidenceThreshold;
        private Integer activityRecognitionMinConfidence;
        private Integer cacheMatchThreshold;

        public VisitDetectionConfigBuilder setWifiWeightEnabled(Boolean wifiWeightEnabled)
        {
            this.wifiWeightEnabled = wifiWeightEnabled;
            return this;
        }

        public VisitDetectionConfigBuilder setCacheEnabled(Boolean cacheEnabled)
        {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public VisitDetectionConfigBuilder setCacheSize(Integer cacheSize)
        {
            this.cacheSize = cacheSize;
            return this;
        }

        public VisitDetectionConfigBuilder setRelevantTime(Long relevantTime)
        {
            this.relevantTime = relevantTime;
            return this;
        }

        public VisitDetectionConfigBuilder setGpsDistanceThreshold(Float gpsDistanceThreshold)
        {
            this.gpsDistanceThreshold = gpsDistanceThreshold;
            return this;
        }

        public VisitDetectionConfigBuilder setWifiSimilarityThreshold(Float wifiSimilarityThreshold)
        {
            this.wifiSimilarityThreshold = wifiSimilarityThreshold;
            return this;
        }

        public VisitDetectionConfigBuilder setConnectedFactor(Integer connectedFactor)
        {
            this.connectedFactor = connectedFactor;
            return this;
        }

        public VisitDetectionConfigBuilder setMediumConfidenceThreshold(Integer mediumConfidenceThreshold)
        {
            this.mediumConfidenceThreshold = mediumConfidenceThreshold;
            return this;
        }

        public VisitDetectionConfigBuilder setHighConfidenceThreshold(Integer highConfidenceThreshold)
        {
            this.highConfidenceThreshold = highConfidenceThreshold;
            return this;
        }

        public VisitDetectionConfigBuilder setActivityRecognitionMinConfidence(Integer activityRecognitionMinConfidence)
        {
            this.activityRecognitionMinConfidence = activityRecognitionMinConfidence;
            return this;
        }

        public VisitDetectionConfigBuilder setCacheMatchThreshold(Integer cacheMatchThreshold)
        {
            this.cacheMatchThreshold = cacheMatchThreshold;
            return this;
        }

        /**
         * Values are copied into primitive fields, so the builder can be reused or changed
         * afterwards without affecting configs already built.
         */
        public VisitDetectionConfig build()
        {
            return new VisitDetectionConfig(this);
        }
    }
}
