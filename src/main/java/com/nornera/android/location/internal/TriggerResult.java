/*
 * Outcome of one trigger check: a trigger type, a code of NOT_TRIGGERED, TRIGGERED_STATIONARY or
 * TRIGGERED_IN_TRANSIT, and attributes that toMetadata turns into FeatureAttribute entries.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public class TriggerResult
{
  public static final int NOT_TRIGGERED = 0;

  public static final int TRIGGERED_STATIONARY = 1;

  public static final int TRIGGERED_IN_TRANSIT = 2;

  @NonNull
  private String triggerType;

  private int triggered;

  @NonNull
  private Set<FeatureAttribute> attributes;

  public TriggerResult(@NonNull String type, int triggered)
  {
    this.triggerType = type;
    this.triggered = triggered;
    this.attributes = new HashSet<>();
  }

  public boolean isTriggeredStationary()
  {
    return triggered == TRIGGERED_STATIONARY;
  }

  public boolean isTriggeredInTransit()
  {
    return triggered == TRIGGERED_IN_TRANSIT;
  }

  public boolean isTriggered()
  {
    // Any nonzero code counts as triggered, whether stationary or in transit.
    return triggered != NOT_TRIGGERED;
  }

  public Set<FeatureAttribute> toMetadata()
  {
    Set<FeatureAttribute> metadataEntries = new HashSet<>();
    // The fixed entries are added first, and FeatureAttribute equality uses only the key, so an
    // attribute keyed trigger_type or triggered cannot replace them.
    metadataEntries.add(new FeatureAttribute("trigger_type", triggerType));
    metadataEntries.add(new FeatureAttribute("triggered", triggeredName(triggered)));
    for (FeatureAttribute attribute : attributes)
    {
      if (!metadataEntries.contains(attribute))
      {
        metadataEntries.add(attribute);
      }
    }
    return metadataEntries;
  }

  static String triggeredName(int triggered)
  {
    switch (triggered)
    {
      case TRIGGERED_STATIONARY:
        return "triggered_stationary";
      case TRIGGERED_IN_TRANSIT:
        return "triggered_in_transit";
      // Any code other than 1 or 2, including 0, is named not_triggered.
      default:
        return "not_triggered";
    }
  }
}
