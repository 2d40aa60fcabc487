/*
 * Holds the visit manager settings: an enabled flag, a visit duration in milliseconds with a
 * default of eight hours, a VisitDetectionConfig, and a ScanRequest that serves as the prediction
 * settings. The two nested objects are kept by reference, so reset() resets them in place and
 * every holder of the same objects sees the change. Objects come from the no-argument constructor
 * through reset() or from a VisitManagerConfigBuilder, where null fields take defaults.
 */
package com.nornera.android.location.internal;

import java.util.concurrent.TimeUnit;

/**
 * Defines parameters for the visit manager.
 */
public class VisitManagerConfig
{
    /**
     * Eight hours, which is 28,800,000 milliseconds.
     */
    public final static long defaultVisitDuration = TimeUnit.HOURS.toMillis(8);

    private boolean enabled;
    private long visitDuration;
    private VisitDetectionConfig visitDetectionConfig;
    private ScanRequest visitPredictionConfig;

    public VisitManagerConfig()
    {
        reset();
    }

    /**
     * Starts enabled unless the builder says otherwise, and missing nested configs become new
     * default instances, so the getters below never return null for an object built here.
     */
    public VisitManagerConfig(VisitManagerConfigBuilder builder)
    {
        enabled = (builder.enabled != null) ? builder.enabled : true;
        visitDuration = (builder.visitDuration != null) ? builder.visitDuration : defaultVisitDuration;
        visitDetectionConfig = (builder.visitDetectionConfig != null) ? builder.visitDetectionConfig : new VisitDetectionConfig();
        visitPredictionConfig = (builder.visitPredictionConfig != null) ? builder.visitPredictionConfig : new ScanRequest();
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public long getVisitDuration()
    {
        return visitDuration;
    }

    public VisitDetectionConfig getVisitDetectionConfig()
    {
        return visitDetectionConfig;
    }

    public ScanRequest getVisitPredictionConfig()
    {
        return visitPredictionConfig;
    }

    /**
     * Resets all attributes to their defaults
     */
    public void reset()
    {
        // Nested configs are reset in place when present and created only when null, so an object
        // passed in through the builder is reset as well.
        enabled = true;
        visitDuration = defaultVisitDuration;
        if(visitDetectionConfig != null)
        {
            visitDetectionConfig.reset();
        } else
        {
            visitDetectionConfig = new VisitDetectionConfig();
        }
        if(visitPredictionConfig != null)
        {
            visitPredictionConfig.reset();
        }else
        {
            visitPredictionConfig = new ScanRequest();
        }
    }


    /**
     * Compares the enabled flag and both nested configs, where null equals only null, in the same
     * order that hashCode combines them.
     */
    @Override
    public boolean equals(Object o){
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VisitManagerConfig that = (VisitManagerConfig) o;

        if (enabled != that.enabled) return false;
        if (visitDetectionConfig != null ? !visitDetectionConfig.equals(that.visitDetectionConfig) : that.visitDetectionConfig != null)
            return false;
        // The double negation returns true exactly when the prediction configs are equal or both
        // null.
        return !(visitPredictionConfig != null ? !visitPredictionConfig.equals(that.visitPredictionConfig) : that.visitPredictionConfig != null);

    }

    @Override
    public int hashCode()
    {
        int result = (enabled ? 1 : 0);
        result = 31 * result + (visitDetectionConfig != null ? visitDetectionConfig.hashCode() : 0);
        result = 31 * result + (visitPredictionConfig != null ? visitPredictionConfig.hashCode() : 0);
        return result;
    }

    /**
     * Nested configs are concatenated as objects, so a null one prints as "null" instead of
     * throwing.
     */
    @Override
    public String toString()
    {
        return "VisitManagerConfig{" +
                "enabled=" + enabled +
                ", visitDetectionConfig=" + visitDetectionConfig +
                ", visitPredictionConfig=" + visitPredictionConfig +
                '}';
    }

    /**
     * Null builder fields mean not set; the nested configs given here are stored by reference in
     * the built object.
     */
    public static class VisitManagerConfigBuilder
    {
        private Boolean enabled;
        private Long visitDuration;
        private VisitDetectionConfig visitDetectionConfig;
        private ScanRequest visitPredictionConfig;

        public VisitManagerConfigBuilder setEnabled(Boolean enabled)
        {
            this.enabled = enabled;
            return this;
        }

        public VisitManagerConfigBuilder setVisitDuration(Long visitDuration)
        {
            this.visitDuration = visitDuration;
            return this;
        }

        public VisitManagerConfigBuilder setVisitDetectionConfig(VisitDetectionConfig visitDetectionConfig)
        {
            this.visitDetectionConfig = visitDetectionConfig;
            return this;
        }

        public VisitManagerConfigBuilder setVisitPredictionConfig(ScanRequest visitPredictionConfig)
        {
            this.visitPredictionConfig = visitPredictionConfig;
            return this;
        }

        public VisitManagerConfig build()
        {
            return new VisitManagerConfig(this);
        }
    }
}
