/*
 * Immutable value object describing one geofence: request id, circle centre and radius, expiry,
 * transition and trigger settings, and notification tuning. Instances are made only through the
 * nested Builder, whose public fields the private constructor copies once, so later builder
 * changes do not reach a built object. Every field is a nullable boxed type where null means not
 * set, and GeofenceManager.toGeofence passes only set values on to Play services. equals and
 * hashCode both cover all ten fields, so two instances built from the same settings compare equal.
 */
package com.nornera.android.location.internal;

public class GeofenceData
{

    /**
     * Used both to build the Play services geofence and, in GeofenceManager.buildRemovalRequest,
     * to remove that geofence by id.
     */
    final private String requestId;

    /**
     * Centre and radius become a circular region only when all three are non-null; the radius is
     * narrowed to float at that point.
     */
    final private Double latitude;
    final private Double longitude;
    final private Double radius;

    /**
     * An absolute time in elapsedRealtime milliseconds, not a duration; GeofenceManager subtracts
     * the current elapsedRealtime and clamps the result at zero.
     */
    final private Long expirationTime;

    final private Integer transitionTypes;

    /**
     * GeofenceManager groups geofences by this value and sends one add request per distinct value.
     */
    final private Integer initialTrigger;
    final private Integer dwellType;
    final private Integer loiteringDelay;
    final private Integer notificationResponsiveness;

    /**
     * Copies the builder's fields one by one; because they hold Strings and boxed numbers, which
     * cannot change, later builder setters do not affect the built instance.
     */
    private GeofenceData(Builder builder)
    {
        requestId = builder.requestId;

        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;

        expirationTime = builder.expirationTime;

        transitionTypes = builder.transitionTypes;

        initialTrigger = builder.initialTrigger;
        dwellType = builder.dwellType;
        loiteringDelay = builder.loiteringDelay;
        notificationResponsiveness = builder.notificationResponsiveness;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public Double getLatitude()
    {
        return latitude;
    }

    public Double getLongitude()
    {
        return longitude;
    }

    public Double getRadius()
    {
        return radius;
    }

    public Long getExpirationTime()
    {
        return expirationTime;
    }

    public Integer getTransitionTypes()
    {
        return transitionTypes;
    }

    public Integer getInitialTrigger()
    {
        return initialTrigger;
    }

    public Integer getDwellType()
    {
        return dwellType;
    }

    public Integer getLoiteringDelay()
    {
        return loiteringDelay;
    }

    public Integer getNotificationResponsiveness()
    {
        return notificationResponsiveness;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Mutable staging object whose fields may be set directly or through the chained setters,
     * which box their primitive arguments. Any field left untouched stays null. build may be
     * called more than once, and each call returns a new, independent GeofenceData.
     */
    public static class Builder
    {
        public String requestId;

        public Double latitude;
        public Double longitude;
        public Double radius;

        public Long expirationTime;

        public Integer transitionTypes;

        public Integer initialTrigger;
        public Integer dwellType;
        public Integer loiteringDelay;
        public Integer notificationResponsiveness;

        public GeofenceData build()
        {
            return new GeofenceData(this);
        }

        public Builder setRequestId(String requestId)
        {
            this.requestId = requestId;
            return this;
        }

        public Builder setLatitude(double latitude)
        {
            this.latitude = latitude;
            return this;
        }

        public Builder setLongitude(double longitude)
        {
            this.longitude = longitude;
            return this;
        }

        public Builder setRadius(double radius)
        {
            this.radius = radius;
            return this;
        }

        /**
         * Expects an absolute elapsedRealtime timestamp in ms; for example, the current
         * elapsedRealtime plus 300 000 for a geofence that lasts five minutes.
         */
        public Builder setExpirationTime(long expirationTime)
        {
            this.expirationTime = expirationTime;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes)
        {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setDwellType(int dwellType)
        {
            this.dwellType = dwellType;
            return this;
        }

        public Builder setInitialTrigger(int initialTrigger)
        {
            this.initialTrigger = initialTrigger;
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelay)
        {
            this.loiteringDelay = loiteringDelay;
            return this;
        }

        public Builder setNotificationResponsiveness(int notificationResponsiveness)
        {
            this.notificationResponsiveness = notificationResponsiveness;
            return this;
        }

    }

    /**
     * Requires the exact same class and compares all ten fields null-safely, so a null field only
     * matches null. Double.equals compares bit patterns, so NaN equals NaN, while 0.0 and -0.0 are
     * not equal.
     */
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

        GeofenceData that = (GeofenceData) o;

        if (requestId != null ? !requestId.equals(that.requestId) : that.requestId != null)
        {
            return false;
        }
        if (latitude != null ? !latitude.equals(that.latitude) : that.latitude != null)
        {
            return false;
        }
        if (longitude != null ? !longitude.equals(that.longitude) : that.longitude != null)
        {
            return false;
        }
        if (radius != null ? !radius.equals(that.radius) : that.radius != null)
        {
            return false;
        }
        if (expirationTime != null ? !expirationTime.equals(that.expirationTime) : that.expirationTime !=
                null)
        {
            return false;
        }
        if (transitionTypes != null ? !transitionTypes.equals(that.transitionTypes) : that
                .transitionTypes != null)
        {
            return false;
        }
        if (initialTrigger != null ? !initialTrigger.equals(that.initialTrigger) : that.initialTrigger !=
                null)
        {
            return false;
        }
        if (dwellType != null ? !dwellType.equals(that.dwellType) : that.dwellType != null)
        {
            return false;
        }
        if (loiteringDelay != null ? !loiteringDelay.equals(that.loiteringDelay) : that.loiteringDelay !=
                null)
        {
            return false;
        }
        return !(notificationResponsiveness != null ? !notificationResponsiveness.equals(that
                .notificationResponsiveness) : that.notificationResponsiveness != null);

    }

    /**
     * Folds the same ten fields that equals uses with the usual 31 multiplier, and a null field
     * contributes 0; an instance with every field null hashes to 0. Keep this field list in step
     * with equals.
     */
    @Override
    public int hashCode()
    {
        int result = requestId != null ? requestId.hashCode() : 0;
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        result = 31 * result + (radius != null ? radius.hashCode() : 0);
        result = 31 * result + (expirationTime != null ? expirationTime.hashCode() : 0);
        result = 31 * result + (transitionTypes != null ? transitionTypes.hashCode() : 0);
        result = 31 * result + (initialTrigger != null ? initialTrigger.hashCode() : 0);
        result = 31 * result + (dwellType != null ? dwellType.hashCode() : 0);
        result = 31 * result + (loiteringDelay != null ? loiteringDelay.hashCode() : 0);
        result = 31 * result + (notificationResponsiveness != null ? notificationResponsiveness
                .hashCode() : 0);
        return result;
    }
}
