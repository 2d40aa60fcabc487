/*
 * One location sample: a GpsFix with an accuracy, a timestamp and an optional address, built
 * through GpsScanBuilder. fromLocation and toLocation convert to and from Android's Location, so a
 * scan can use Location's distance math, as SpeedCalculator does. equals and hashCode cover all
 * four fields.
 */
package com.nornera.android.location.internal;

import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;

import com.nornera.android.location.models.SerializableAddress;

public class GpsScan
{

  @NonNull
  private GpsFix fix;

  private float accuracy;

  private long timestamp;

  private SerializableAddress address;

  private GpsScan(@NonNull GpsScanBuilder builder)
  {
    this.fix = builder.fix;
    this.accuracy = builder.accuracy;
    this.timestamp = builder.timestamp;
    this.address = builder.address;
  }

  @NonNull
  public GpsFix getFix()
  {
    return fix;
  }

  public float getAccuracy()
  {
    return accuracy;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public SerializableAddress getAddress()
  {
    return address;
  }

  /**
   * Address is the only field that can change after build; because it is part of equals and
   * hashCode, changing it while the scan is in a HashSet or is a HashMap key leaves the entry
   * under its old hash.
   */
  public void setAddress(SerializableAddress address)
  {
    this.address = address;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    GpsScan gpsScan = (GpsScan) o;

    if (Float.compare(gpsScan.accuracy, accuracy) != 0)
      return false;
    if (timestamp != gpsScan.timestamp)
      return false;
    if (fix != null ? !fix.equals(gpsScan.fix) : gpsScan.fix != null)
      return false;
    return address != null ? address.equals(gpsScan.address) : gpsScan.address == null;

  }

  @Override
  public int hashCode()
  {
    int result = fix != null ? fix.hashCode() : 0;
    // -0.0f is not != +0.0f, so both zeros hash to 0, while equals still tells them apart through
    // Float.compare; equal scans therefore always hash alike.
    result = 31 * result + (accuracy != +0.0f ? Float.floatToIntBits(accuracy) : 0);
    result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
    result = 31 * result + (address != null ? address.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return new StringBuilder().append("GpsScan{")
        .append("gpsFix=").append(fix != null ? fix.toString() : "null")
        .append(", accuracy=").append(accuracy)
        .append(", timestamp=").append(timestamp)
        .append(", address=").append(address != null ? address.toString() : "null")
        .append('}').toString();
  }

  public static class GpsScanBuilder
  {
    @NonNull
    private GpsFix fix;

    private float accuracy;

    private long timestamp;

    private SerializableAddress address;

    public GpsScanBuilder setFix(@NonNull GpsFix fix)
    {
      this.fix = fix;
      return this;
    }

    public GpsScanBuilder setAccuracy(float accuracy)
    {
      this.accuracy = accuracy;
      return this;
    }

    public GpsScanBuilder setTimestamp(long timestamp)
    {
      this.timestamp = timestamp;
      return this;
    }

    public GpsScanBuilder setAddress(SerializableAddress address)
    {
      this.address = address;
      return this;
    }


    public GpsScan build()
    {
      return new GpsScan(this);
    }
  }

  public static GpsScan fromLocation(Location location)
  {
    // Altitude, bearing and speed become null when the Location lacks them, so the fix records
    // them as absent instead of Location's 0 defaults.
    GpsFix fix = new GpsFix.Builder()
        .setLatitude(location.getLatitude())
        .setLongitude(location.getLongitude())
        .setAltitude(location.hasAltitude() ? location.getAltitude() : null)
        .setBearing(location.hasBearing() ? location.getBearing() : null)
        .setSpeed(location.hasSpeed() ? location.getSpeed() : null)
        .build();

    // No address is set here, so a scan made from a Location starts with a null address.
    return new GpsScanBuilder().setFix(fix)
        .setAccuracy(location.getAccuracy())
        .setTimestamp(location.getTime())
        .build();
  }

  public static Location toLocation(GpsScan scan)
  {
    GpsFix fix = scan.getFix();
    // The provider is always NETWORK_PROVIDER, whatever produced the original sample, because a
    // GpsScan does not keep the provider.
    Location location = new Location(LocationManager.NETWORK_PROVIDER);
    location.setLatitude(fix.getLatitude());
    location.setLongitude(fix.getLongitude());
    // Optional values are copied only when the fix has them, so after a round trip altitude,
    // bearing and speed that were absent are still absent.
    if (fix.hasAltitude())
      location.setAltitude(fix.getAltitude());

    if (fix.hasBearing())
      location.setBearing(fix.getBearing());

    if (fix.hasSpeed())
      location.setSpeed(fix.getSpeed());

    location.setAccuracy(scan.getAccuracy());
    location.setTime(scan.getTimestamp());
    return location;
  }
}
