/*
 * Stores one FeatureAttribute's key and value as a JSON key/value pair.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.internal.JsonModel;

public class MetadataEntry extends JsonModel
{
  @JsonField(name = "key")
  private String key;
  @JsonField(name = "value")
  private String value;

  public MetadataEntry()
  {
  }

  public MetadataEntry(FeatureAttribute metadata)
  {
    this.key = metadata.getKey();
    this.value = metadata.getValue();
  }

  public FeatureAttribute toLocation()
  {
    // A missing key or value returns null instead of an attribute, and VisitData.toLocation skips
    // such nulls.
    return (key != null && value != null) ? new FeatureAttribute(key, value) : null;
  }
}
