/*
 * Holds an encoded payload with an integer type and flag. NetworkRequestor reads these to choose
 * request headers. The two annotations are source-only markers for the int parameters.
 */
package com.nornera.android.core.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DataPacket
{
  /**
   * NetworkRequestor sets a JSON Content-Type for TYPE_JSON and TYPE_JSON_ARRAY only.
   */
  public static final int TYPE_UNKNOWN = 0;
  public static final int TYPE_JSON = 1;
  public static final int TYPE_JSON_ARRAY = 2;
  public static final int TYPE_BINARY = 3;

  /**
   * Compared by equality, not as bits. Only FLAG_WITH_HEADERS adds the default headers.
   */
  public static final int FLAG_DEFAULT = 100;
  public static final int FLAG_WITH_HEADERS = 101;

  /**
   * Stored and returned as the same array reference.
   */
  private byte[] data;
  private int type;
  private int flags;

  /**
   * Uses the default flag.
   */
  public DataPacket(byte[] data, @DataType int type)
  {
    this(data, type, FLAG_DEFAULT);
  }

  /**
   * Generic constructor.
   */
  public DataPacket(byte[] data, @DataType int type, @DataFlag int flags)
  {
    this.data = data;
    this.type = type;
    this.flags = flags;
  }

  public int getType()
  {
    return type;
  }

  public int getFlags()
  {
    return flags;
  }

  public byte[] getData()
  {
    return data;
  }

  /**
   * Declares no values and is discarded after compilation, so it does not restrict which ints are
   * passed.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface DataType
  {
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface DataFlag
  {
  }
}
