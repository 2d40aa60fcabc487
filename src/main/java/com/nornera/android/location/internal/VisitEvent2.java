/*
 * Payload for one visit-related event: the Wi-Fi, GPS and Bluetooth scans gathered for it, plus
 * its type, time, time zone, visit ID and metadata. VisitEventBuilder fills gaps at build time:
 * missing lists and a missing metadata set become empty collections, a zero timestamp and a null
 * time zone come from SdkLocator's connectivity, and the type defaults to localization. After
 * building, scans are appended through the add methods. Events sort by timestamp.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.nornera.android.location.LocationEventPayload;

public class VisitEvent2 implements LocationEventPayload, Comparable
{

  @NonNull
  private List<WifiScan> wifiScanList;

  @NonNull
  private List<GpsScan> gpsScanList;

  @NonNull
  private List<BluetoothScan> bluetoothScanList;

  @NonNull
  private String eventTimeZone;

  @NonNull
  private String eventType;

  private long eventTimestamp;

  private String visitId;

  private boolean currentGps;

  @NonNull
  private Set<FeatureAttribute> metadataEntrySet;

  /**
   * The copy shares the other event's lists and metadata set, because the getters return the
   * fields themselves, so adding a scan to either event changes both.
   */
  public VisitEvent2(VisitEvent2 other)
  {
    this.wifiScanList = other.getWifiScanList();
    this.gpsScanList = other.getGpsScanList();
    this.bluetoothScanList = other.getBluetoothScanList();
    this.eventTimeZone = other.getEventTimeZone();
    this.eventType = other.getEventType();
    this.eventTimestamp = other.getEventTimestamp();
    this.visitId = other.getVisitId();
    this.metadataEntrySet = other.getMetadataEntrySet();
    this.currentGps = other.isCurrentGps();
  }

  private VisitEvent2(VisitEventBuilder builder)
  {
    this.wifiScanList = builder.wifiScanList != null ? builder.wifiScanList : new ArrayList<WifiScan>();
    this.gpsScanList = builder.gpsScanList != null ? builder.gpsScanList : new ArrayList<GpsScan>();
    this.bluetoothScanList = builder.bluetoothScanList != null ? builder.bluetoothScanList : new ArrayList<BluetoothScan>();
    this.eventType = builder.eventType;
    // 0 means unset here, so an event built with timestamp 0 gets the current time instead and can
    // never carry 0.
    this.eventTimestamp = builder.eventTimestamp != 0 ? builder.eventTimestamp : SdkLocator.getConnectivity().getCurrentTime();
    this.eventTimeZone = builder.eventTimeZone != null ? builder.eventTimeZone : SdkLocator.getConnectivity().getTimeZone();
    this.visitId = builder.visitId;
    this.currentGps = builder.currentGps;
    // The builder's collections are taken by reference, so lists the caller passed in also receive
    // scans added later through this event.
    this.metadataEntrySet = builder.metadataEntrySet != null ? builder.metadataEntrySet : new HashSet<FeatureAttribute>();
  }

  @NonNull
  public List<WifiScan> getWifiScanList()
  {
    return wifiScanList;
  }

  @NonNull
  public List<GpsScan> getGpsScanList()
  {
    return gpsScanList;
  }

  @NonNull
  public List<BluetoothScan> getBluetoothScanList()
  {
    return bluetoothScanList;
  }

  @NonNull
  public String getEventTimeZone()
  {
    return eventTimeZone;
  }

  @NonNull
  public String getEventType()
  {
    return eventType;
  }

  public long getEventTimestamp()
  {
    return eventTimestamp;
  }

  public String getVisitId()
  {
    return visitId;
  }

  public boolean isCurrentGps()
  {
    return currentGps;
  }

  /**
   * Returns the scan appended last, which is the latest in time only if scans were added in time
   * order; returns null when there is no GPS scan.
   */
  public GpsScan getLastGpsScan()
  {
    if (gpsScanList.isEmpty())
    {
      return null;
    } else
    {
      return gpsScanList.get(gpsScanList.size() - 1);
    }
  }

  public void addWifiScan(@NonNull WifiScan wifiScan)
  {
    wifiScanList.add(wifiScan);
  }

  public void addGpsScan(@NonNull GpsScan gpsScan)
  {
    gpsScanList.add(gpsScan);
    // Appending any GPS scan marks the event as having current GPS, even if it was built with
    // currentGps false.
    currentGps = true;
  }

  public void addBluetoothScan(@NonNull BluetoothScan bluetoothScan)
  {
    bluetoothScanList.add(bluetoothScan);
  }

  @NonNull
  public Set<FeatureAttribute> getMetadataEntrySet()
  {
    return metadataEntrySet;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    VisitEvent2 that = (VisitEvent2) o;

    // metadataEntrySet is left out of equals and hashCode, so events that differ only in metadata
    // are equal, although toString shows it.
    if (eventTimestamp != that.eventTimestamp)
      return false;
    if (currentGps != that.currentGps)
      return false;
    if (!wifiScanList.equals(that.wifiScanList))
      return false;
    if (!gpsScanList.equals(that.gpsScanList))
      return false;
    if (!bluetoothScanList.equals(that.bluetoothScanList))
      return false;
    if (eventTimeZone != null ? !eventTimeZone.equals(that.eventTimeZone) : that.eventTimeZone != null)
      return false;
    // eventType and the scan lists are compared without null checks and rely on the constructor
    // defaults that keep them non-null.
    if (!eventType.equals(that.eventType))
      return false;
    return visitId != null ? visitId.equals(that.visitId) : that.visitId == null;

  }

  @Override
  public int hashCode()
  {
    int result = wifiScanList.hashCode();
    result = 31 * result + gpsScanList.hashCode();
    result = 31 * result + bluetoothScanList.hashCode();
    result = 31 * result + (eventTimeZone != null ? eventTimeZone.hashCode() : 0);
    result = 31 * result + eventType.hashCode();
    result = 31 * result + (int) (eventTimestamp ^ (eventTimestamp >>> 32));
    result = 31 * result + (visitId != null ? visitId.hashCode() : 0);
    result = 31 * result + (currentGps ? 1 : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "VisitEvent{" +
        "wifiScanList=" + wifiScanList +
        ", gpsScanList=" + gpsScanList +
        ", bluetoothScanList=" + bluetoothScanList +
        ", eventTimeZone='" + eventTimeZone + '\'' +
        ", eventType='" + eventType + '\'' +
        ", eventTimestamp=" + eventTimestamp +
        ", visitId='" + visitId + '\'' +
        ", currentGps=" + currentGps +
        ", metadataEntrySet=" + metadataEntrySet +
        '}';
  }

  @Override
  public int compareTo(@NonNull Object o)
  {
    // Ordering uses eventTimestamp alone, giving -1, 0 or 1 as the timestamps compare; events with
    // equal timestamps, and any object that is not a VisitEvent2, give 0.
    if (o instanceof VisitEvent2)
    {
      VisitEvent2 that = (VisitEvent2) o;
      return this.eventTimestamp < that.eventTimestamp ? -1 : (this.eventTimestamp == that.eventTimestamp ? 0 : 1);
    } else
    {
      return 0;
    }
  }

  public static class VisitEventBuilder
  {

    @NonNull
    private List<WifiScan> wifiScanList;

    @NonNull
    private List<GpsScan> gpsScanList;

    @NonNull
    private List<BluetoothScan> bluetoothScanList;

    @NonNull
    private String eventTimeZone;

    /**
     * The only default set in the builder itself; the other gaps are filled by the VisitEvent2
     * constructor.
     */
    @NonNull
    private String eventType = "localization";

    private long eventTimestamp;

    private String visitId;

    private boolean currentGps;

    @NonNull
    private Set<FeatureAttribute> metadataEntrySet;

    public VisitEventBuilder setWifiScanList(@NonNull List<WifiScan> wifiScanList)
    {
      this.wifiScanList = wifiScanList;
      return this;
    }

    public VisitEventBuilder setGpsScanList(@NonNull List<GpsScan> gpsScanList)
    {
      this.gpsScanList = gpsScanList;
      return this;
    }

    public VisitEventBuilder setBluetoothScanList(@NonNull List<BluetoothScan> bluetoothScanList)
    {
      this.bluetoothScanList = bluetoothScanList;
      return this;
    }

    public VisitEventBuilder setEventTimeZone(@NonNull String eventTimeZone)
    {
      this.eventTimeZone = eventTimeZone;
      return this;
    }

    public VisitEventBuilder setEventType(@NonNull String eventType)
    {
      this.eventType = eventType;
      return this;
    }

    public VisitEventBuilder setEventTimestamp(long eventTimestamp)
    {
      this.eventTimestamp = eventTimestamp;
      return this;
    }

    public VisitEventBuilder setVisitId(String visitId)
    {
      this.visitId = visitId;
      return this;
    }

    public VisitEventBuilder setCurrentGps(boolean currentGps)
    {
      this.currentGps = currentGps;
      return this;
    }

    public VisitEventBuilder setMetadataEntrySet(@NonNull Set<FeatureAttribute> metadataEntrySet)
    {
      this.metadataEntrySet = metadataEntrySet;
      return this;
    }

    public VisitEvent2 build()
    {
      return new VisitEvent2(this);
    }
  }
}
