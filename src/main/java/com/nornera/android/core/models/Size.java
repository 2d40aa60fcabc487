package com.nornera.android.core.models;

import android.graphics.Rect;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.JsonableModel;

import org.json.JSONObject;

/**
 * Data model for a 2 dimension size.
 */
public class Size extends JsonableModel
{

  /**
   * Width.
   */
  @JsonableModel.JsonField(key = "width")
  public float width;

  /**
   * Height.
   */
  @JsonableModel.JsonField(key = "height")
  public float height;

  /**
   * Construct the size.
   */
  public Size()
  {
    // do nothing
  }

  /**
   * Field values are filled by the superclass constructor, which throws InvalidMappingException
   * when the JSON cannot be mapped.
   */
  public Size( JSONObject jsonObject ) throws InvalidMappingException
  {
    super( jsonObject );
  }

  /**
   * Construct the size using the width and height as constructor params.
   *
   * @param width  The width.
   * @param height The height.
   */
  public Size( float width, float height )
  {
    this.width = width;
    this.height = height;
  }

  /**
   * Rect.width() and height() are right minus left and bottom minus top, so Rect(10, 20, 110, 70)
   * gives Size (100.0,50.0).
   */
  public static Size fromRect(Rect rect)
  {
    return new Size(rect.width(), rect.height());
  }

  /**
   * Set the width and height on this object.
   *
   * @param width  The width.
   * @param height The height.
   */
  public void set( float width, float height )
  {
    this.width = width;
    this.height = height;
  }

  @Override
  public boolean equals( Object o )
  {
    if (this == o) return true;
    // Uses getClass() rather than instanceof, so a subclass instance never equals a plain Size.
    if (o == null || getClass() != o.getClass()) return false;

    Size size = (Size) o;

    if (Float.compare(size.width, width) != 0) return false;
    return Float.compare(size.height, height) == 0;

  }

  @Override
  public int hashCode()
  {
    // +0.0f and -0.0f both hash to 0 because -0.0f != +0.0f is false; equals still tells them
    // apart through Float.compare, which is allowed.
    int result = (width != +0.0f ? Float.floatToIntBits(width) : 0);
    result = 31 * result + (height != +0.0f ? Float.floatToIntBits(height) : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "Size ("+width+","+height+")";
  }
}
