package com.nornera.android.location.internal;

import com.nornera.android.core.internal.JsonModel;

/**
 * JSON model of a time of day given by hour and minute.
 */
public class MeaningfulTime extends JsonModel {

    @JsonField(name = "hour")
    private int hour;

    @JsonField(name = "minute")
    private int minute;

    public MeaningfulTime() {

    }

    /**
     * Copies the hour and minute exactly; no range check is done.
     */
    public MeaningfulTime(TimeOfDay other) {
        this.hour = other.getHour();
        this.minute = other.getMinute();
    }

    public TimeOfDay toMeaningfulTime() {
        return new TimeOfDay(this.hour, this.minute);
    }
}
