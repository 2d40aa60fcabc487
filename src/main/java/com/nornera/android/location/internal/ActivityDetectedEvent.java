/*
 * Carries a detected activity and the timestamp it was observed at as a location event payload,
 * with equality, hashing and text form all built from those two fields.
 */
package com.nornera.android.location.internal;

import com.nornera.android.location.LocationEventPayload;

public class ActivityDetectedEvent implements LocationEventPayload {

    private ActivityData activity;

    private long timestamp;


    public ActivityDetectedEvent(ActivityData activity, long timestamp) {
        this.activity = activity;
        this.timestamp = timestamp;
    }

    public ActivityData getActivity() {
        return activity;
    }

    public long getTimestamp(){
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActivityDetectedEvent that = (ActivityDetectedEvent) o;

        if (timestamp != that.timestamp) return false;
        return activity.equals(that.activity);

    }

    @Override
    public int hashCode() {
        int result = activity.hashCode();
        // Folds the 64-bit timestamp into 32 bits by XOR-ing its high half into its low half; for
        // example 2^32 + 5 gives 1 XOR 5 = 4, which is then mixed with the activity hash by the
        // usual factor of 31.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "ActivityDetectedEvent{" +
                "detectedActivity=" + activity +
                ", timestamp=" + timestamp +
                '}';
    }


}
