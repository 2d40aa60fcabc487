/*
 * Converts a GPS scan to and from JSON, keeping its accuracy and timestamp and nesting the fix and
 * address as GpsFixData and AddressData.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.internal.JsonModel;

public class GpsScanData extends JsonModel
{
  @JsonField(name = "gps_acc")
  private float accuracy;
  @JsonField(name = "gps_ts")
  private long timestamp;
  @JsonField(name = "gps_fix")
  private GpsFixData gpsFix;
  @JsonField(name = "address")
  private AddressData address;

  public GpsScanData()
  {
  }

  public GpsScanData(GpsScan gpsScan)
  {
    this.accuracy = gpsScan.getAccuracy();
    this.timestamp = gpsScan.getTimestamp();

    // Fix and address are optional; each is wrapped only when present, so a null value stays null
    // in this model.
    if (gpsScan.getFix() != null)
    {
      gpsFix = new GpsFixData(gpsScan.getFix());
    }

    if (gpsScan.getAddress() != null)
    {
      address = new AddressData(gpsScan.getAddress());
    }
  }

  public GpsScan toLocation()
  {
    GpsScan.GpsScanBuilder builder = new GpsScan.GpsScanBuilder();
    builder.setAccuracy(accuracy);
    builder.setTimestamp(timestamp);

    // The fix and address are set on the builder only when they are stored; otherwise the
    // builder's own defaults apply.
    GpsFix gpsFix = null;
    if (this.gpsFix != null)
    {
      gpsFix = this.gpsFix.toLocation();
      builder.setFix(gpsFix);
    }

    if (this.address != null)
    {
      builder.setAddress(this.address.toLocation());
    }

    return builder.build();
  }
}
