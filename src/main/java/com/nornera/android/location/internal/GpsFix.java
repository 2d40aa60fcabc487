/*
 * Represents a position fix as latitude and longitude plus three optional readings: altitude,
 * bearing and speed. A fix is built through the nested Builder and has no setters. The optional
 * readings are boxed so that null can mean the reading was not given, which hasAltitude,
 * hasBearing and hasSpeed test. equals and hashCode cover all five fields.
 */
package com.nornera.android.location.internal;

public class GpsFix
{
    /**
     * Primitive, so a builder that never set it yields 0.0 rather than a missing value; the same
     * holds for longitude.
     */
    private double latitude;
    private double longitude;
    private Double altitude;
    private Float bearing;
    private Float speed;

    private GpsFix(Builder builder)
    {
        latitude = builder.latitude;
        longitude = builder.longitude;
        altitude = builder.altitude;
        bearing = builder.bearing;
        speed = builder.speed;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    /**
     * May return null, so check hasAltitude before unboxing into a double; getBearing and getSpeed
     * behave the same way.
     */
    public Double getAltitude()
    {
        return altitude;
    }

    public Float getBearing()
    {
        return bearing;
    }

    public Float getSpeed()
    {
        return speed;
    }

    public boolean hasAltitude()
    {
        return altitude != null;
    }

    public boolean hasBearing()
    {
        return bearing != null;
    }

    public boolean hasSpeed()
    {
        return speed != null;
    }

    public static class Builder
    {
        private double latitude;
        private double longitude;
        private Double altitude;
        private Float bearing;
        private Float speed;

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

        public Builder setAltitude(Double altitude)
        {
            this.altitude = altitude;
            return this;
        }

        public Builder setBearing(Float bearing)
        {
            this.bearing = bearing;
            return this;
        }

        public Builder setSpeed(Float speed)
        {
            this.speed = speed;
            return this;
        }

        public GpsFix build()
        {
            return new GpsFix(this);
        }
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

        GpsFix gpsFix = (GpsFix) o;

        // Double.compare is used instead of == so that NaN equals NaN and 0.0 differs from -0.0,
        // which matches the bit-based hash below.
        if (Double.compare(gpsFix.latitude, latitude) != 0)
        {
            return false;
        }
        if (Double.compare(gpsFix.longitude, longitude) != 0)
        {
            return false;
        }
        if (altitude != null ? !altitude.equals(gpsFix.altitude) : gpsFix.altitude != null)
        {
            return false;
        }
        if (bearing != null ? !bearing.equals(gpsFix.bearing) : gpsFix.bearing != null)
        {
            return false;
        }
        return speed != null ? speed.equals(gpsFix.speed) : gpsFix.speed == null;

    }

    @Override
    public int hashCode()
    {
        int result;

        // doubleToLongBits gives the raw bit pattern, and XOR of its halves folds it into an int.
        // This agrees with Double.compare in equals, so equal fixes hash alike.
        long temp = Double.doubleToLongBits(latitude);
        result = (int) (temp ^ (temp >>> 32));

        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        result = 31 * result + (altitude != null ? altitude.hashCode() : 0);
        result = 31 * result + (bearing != null ? bearing.hashCode() : 0);
        result = 31 * result + (speed != null ? speed.hashCode() : 0);

        return result;
    }

    @Override
    public String toString()
    {
        return "GpsFix{" + "latitude=" + latitude + ", longitude=" + longitude + ", altitude=" + altitude + ", bearing=" + bearing + ", speed="
                + speed + '}';
    }
}
