/*
 * Holds a latitude, longitude, accuracy and timestamp read into JSON fields, and turns them into
 * an Android Location.
 */
package com.nornera.android.location.internal;

import android.location.Location;

import com.nornera.android.core.internal.JsonModel;

public class LocationData extends JsonModel
{
  @JsonField(name = "latitude")
  private double latitude;
  @JsonField(name = "longitude")
  private double longitude;
  @JsonField(name = "accuracy")
  private float accuracy;
  @JsonField(name = "timestamp")
  private long timestamp;

  public LocationData()
  {
  }

  public Location toLocation()
  {
    // The provider is always "network", and only these four values are set on the new Location.
    Location loc = new Location("network");
    loc.setLatitude(this.latitude);
    loc.setLongitude(this.longitude);
    loc.setAccuracy(this.accuracy);
    loc.setTime(this.timestamp);

    return loc;
  }
}
