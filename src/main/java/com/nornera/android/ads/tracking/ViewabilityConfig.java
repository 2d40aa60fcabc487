/*
 * Holds the viewability thresholds read from the JSON keys on each field, with defaults from
 * reset(). equals and hashCode use all three fields, so two configs match only when every
 * threshold matches.
 */
package com.nornera.android.ads.tracking;

import com.nornera.android.core.internal.JsonModel;

public class ViewabilityConfig extends JsonModel
{
    @JsonModel.JsonField(key = "ad_view_time")
    private int adViewTime;

    @JsonModel.JsonField(key = "video_time")
    private int videoTime;

    @JsonModel.JsonField(key = "view_ratio")
    private float viewRatio;

    public ViewabilityConfig()
    {
        // Calling reset() here means a config created directly, without JSON, still carries 1000,
        // 2000 and 0.5.
        reset();
    }

    public void reset()
    {
        adViewTime = 1000;
        videoTime = 2000;
        viewRatio = 0.5f;
    }

    public int getAdViewTime()
    {
        return adViewTime;
    }

    public int getVideoTime()
    {
        return videoTime;
    }

    public int getViewRatioPercent()
    {
        // The cast truncates toward zero, so 0.5 gives 50 and 0.333 gives 33.
        return (int) (viewRatio * 100);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ViewabilityConfig that = (ViewabilityConfig) o;

        if (adViewTime != that.adViewTime) return false;
        if (videoTime != that.videoTime) return false;
        // Float.compare treats NaN as equal to NaN and tells 0.0 from -0.0, unlike ==.
        return Float.compare(that.viewRatio, viewRatio) == 0;

    }

    @Override
    public int hashCode() {
        int result = adViewTime;
        result = 31 * result + videoTime;
        result = 31 * result + (viewRatio != +0.0f ? Float.floatToIntBits(viewRatio) : 0);
        return result;
    }
}
