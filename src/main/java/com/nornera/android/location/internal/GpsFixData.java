/*
 * Copies a GPS fix's coordinates and optional altitude, bearing and speed into JSON fields, and
 * rebuilds a GpsFix through its Builder in toLocation.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.internal.JsonModel;

public class GpsFixData extends JsonModel
{
  @JsonField(name = "lat")
  private double latitude;
  @JsonField(name = "lng")
  private double longitude;
  /**
   * Altitude, bearing and speed are boxed, so a missing value stays null through the round trip;
   * latitude and longitude are primitives and default to 0.
   */
  @JsonField(name = "altitude")
  private Double altitude;
  @JsonField(name = "bearing")
  private Float bearing;
  @JsonField(name = "speed")
  private Float speed;

  public GpsFixData()
  {
  }

  public GpsFixData(GpsFix gpsFix)
  {
    this.latitude = gpsFix.getLatitude();
    this.longitude = gpsFix.getLongitude();
    this.altitude = gpsFix.getAltitude();
    this.bearing = gpsFix.getBearing();
    this.speed = gpsFix.getSpeed();
  }

  public GpsFix toLocation()
  {
    return new GpsFix.Builder()
        .setLatitude(latitude)
        .setLongitude(longitude)
        .setAltitude(altitude)
        .setBearing(bearing)
        .setSpeed(speed)
        .build();
  }
}
