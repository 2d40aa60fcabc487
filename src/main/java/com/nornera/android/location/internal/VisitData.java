/*
 * Converts a whole visit between VisitEvent2 and JSON. Building from a VisitEvent2 wraps each
 * Wi-Fi, GPS and Bluetooth scan and each metadata attribute in its JSON model. toLocation walks
 * the same collections back into domain objects and rebuilds the event with VisitEvent2.Builder.
 * The scan lists keep their order, but metadata is held in HashSets on both sides, so its order is
 * lost.
 */
package com.nornera.android.location.internal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import com.nornera.android.core.internal.JsonException;
import com.nornera.android.core.internal.JsonModel;

public class VisitData extends JsonModel
{
  @JsonField(name = "wifi_scans")
  private List<WifiScanData> wifiScans;
  @JsonField(name = "gps_scans")
  private List<GpsScanData> gpsScans;
  @JsonField(name = "bt_scans")
  private List<BluetoothScanData> bluetoothScans;
  @JsonField(name = "metadata")
  private Set<MetadataEntry> metadata;
  @JsonField(name = "time_zone")
  private String timeZone;
  @JsonField(name = "event_type")
  private String eventType;
  @JsonField(name = "event_ts")
  private long eventTimestamp;
  @JsonField(name = "visit_id")
  private String visitId;

  /**
   * Starts with empty collections rather than null, so a VisitData that is never filled converts
   * to an event with no scans and no metadata.
   */
  public VisitData()
  {
    this.wifiScans = new ArrayList<WifiScanData>();
    this.gpsScans = new ArrayList<GpsScanData>();
    this.bluetoothScans = new ArrayList<BluetoothScanData>();
    this.metadata = new HashSet<MetadataEntry>();
  }

  /**
   * Calls this() first so the collections exist before parseFromJSON runs; a parse failure is
   * thrown as JsonException.
   */
  public VisitData(JSONObject jsonObject) throws JsonException
  {
    this();
    parseFromJSON(jsonObject);
  }

  /**
   * Each event collection is iterated directly, so a null collection throws NullPointerException.
   * Null elements are passed to the wrapper constructors, which throw on their first getter;
   * unlike BluetoothScanData and WifiScanData, this constructor skips no nulls.
   */
  public VisitData(VisitEvent2 visitEvent)
  {
    List<WifiScanData> wifiScans = new ArrayList<WifiScanData>();
    List<GpsScanData> gpsScans = new ArrayList<GpsScanData>();
    List<BluetoothScanData> bluetoothScans = new ArrayList<BluetoothScanData>();
    Set<MetadataEntry> metadata = new HashSet<MetadataEntry>();

    for (WifiScan wifiScan : visitEvent.getWifiScans())
    {
      wifiScans.add(new WifiScanData(wifiScan));
    }
    for (GpsScan gpsScan : visitEvent.getGpsScans())
    {
      gpsScans.add(new GpsScanData(gpsScan));
    }
    for (BluetoothScan bluetoothScan : visitEvent.getBluetoothScans())
    {
      bluetoothScans.add(new BluetoothScanData(bluetoothScan));
    }
    for (FeatureAttribute feature : visitEvent.getMetadata())
    {
      MetadataEntry metadataEntry = new MetadataEntry(feature);
      metadata.add(metadataEntry);
    }

    this.wifiScans = wifiScans;
    this.gpsScans = gpsScans;
    this.bluetoothScans = bluetoothScans;
    this.metadata = metadata;
    this.timeZone = visitEvent.getTimeZone();
    this.eventType = visitEvent.getEventType();
    this.eventTimestamp = visitEvent.getEventTimestamp();
    this.visitId = visitEvent.getVisitId();
  }

  public VisitEvent2 toLocation()
  {
    List<WifiScan> wifiScans = new ArrayList<WifiScan>();
    List<GpsScan> gpsScans = new ArrayList<GpsScan>();
    List<BluetoothScan> bluetoothScans = new ArrayList<BluetoothScan>();
    Set<FeatureAttribute> metadata = new HashSet<FeatureAttribute>();

    // Scans are converted in list order, so the event keeps the scan order held here.
    for (WifiScanData data : this.wifiScans)
    {
      wifiScans.add(data.toLocation());
    }

    for (GpsScanData data : this.gpsScans)
    {
      gpsScans.add(data.toLocation());
    }

    for (BluetoothScanData data : this.bluetoothScans)
    {
      bluetoothScans.add(data.toLocation());
    }

    // Metadata entries that lack a key or value convert to null and are dropped, so the event can
    // carry fewer attributes than this object held.
    for (MetadataEntry metadataEntry : this.metadata)
    {
      FeatureAttribute entry = metadataEntry.toLocation();
      if (entry != null)
      {
        metadata.add(entry);
      }
    }

    // The timestamp, time zone, type and visit id are copied unchanged; an id or time zone that
    // was never set stays null, and the timestamp defaults to 0.
    return new VisitEvent2.Builder()
        .setWifiScans(wifiScans)
        .setGpsScans(gpsScans)
        .setBluetoothScans(bluetoothScans)
        .setMetadata(metadata)
        .setEventTimestamp(this.eventTimestamp)
        .setTimeZone(this.timeZone)
        .setEventType(this.eventType)
        .setVisitId(this.visitId)
        .build();
  }
}
