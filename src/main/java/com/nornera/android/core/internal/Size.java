/*
 * A width and height in floats, mappable to JSON through JsonModel. It can be created from a Rect.
 * Equality compares both values with Float.compare.
 */
package com.nornera.android.core.internal;

import android.graphics.Rect;

import org.json.JSONObject;

public class Size extends JsonModel
{
  @JsonField(name = "width")
  public float width;

  @JsonField(name = "height")
  public float height;

  public Size()
  {
  }

  public Size(final JSONObject data)
      throws JsonException
  {
    super(data);
  }

  public Size(final float w, final float h)
  {
    this.width = w;
    this.height = h;
  }

  /**
   * Converts the Rect's int width and height to floats.
   */
  public static Size fromRect(final Rect rect)
  {
    return new Size(rect.width(), rect.height());
  }

  public void setSize(final float w, final float h)
  {
    this.width = w;
    this.height = h;
  }

  @Override
  public boolean equals(final Object obj)
  {
    if(this == obj)
    {
      return true;
    }
    if(obj == null || getClass() != obj.getClass())
    {
      return false;
    }

    final Size size = (Size) obj;

    // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f.
    if(Float.compare(size.width, width) != 0)
    {
      return false;
    }
    if(Float.compare(size.height, height) != 0)
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    // Because -0.0f != 0.0f is false, both zeros hash to 0. Sizes that are equal still hash the
    // same.
    int result = (width != 0.0f ? Float.floatToIntBits(width) : 0);
    result = 31 * result + (height != 0.0f ? Float.floatToIntBits(height) : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "Size (" + width + "," + height + ")";
  }
}
