/*
 * Key and value pair used as metadata entries by match, trigger and visit results.
 */
package com.nornera.android.location.internal;

public class FeatureAttribute
{

  private String key;

  private String value;

  public FeatureAttribute(String key, String value)
  {
    this.key = key;
    this.value = value;
  }

  public String getKey()
  {
    return key;
  }

  public String getValue()
  {
    return value;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    FeatureAttribute that = (FeatureAttribute) o;

    // Only the key takes part in equals and hashCode, so a HashSet holds at most one attribute per
    // key, and a second attribute with the same key but another value is not added.
    return key != null ? key.equals(that.key) : that.key == null;

  }

  @Override
  public int hashCode()
  {
    return key != null ? key.hashCode() : 0;
  }

  @Override
  public String toString()
  {
    return "MetadataEntry{" +
        "key='" + key + '\'' +
        ", value=" + value +
        '}';
  }

}
