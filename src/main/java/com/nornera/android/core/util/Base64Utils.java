/*
 * Converts strings, byte arrays, streams and string collections to and from Base64 text with
 * Android's Base64 in NO_WRAP mode, so the output has no line breaks; each text path ends in
 * encodeBytes or decode(byte[]).
 */
package com.nornera.android.core.util;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

public final class Base64Utils {

  private Base64Utils() {
  }
  
  public static String encode(String source) {
    return encodeBytes(source.getBytes());
  }

  private static String encodeBytes(byte[] source) {
    return Base64.encodeToString(source, Base64.NO_WRAP);
  }

  public static String decode(String source) {
    return decode(source.getBytes());
  }

  public static String decode(InputStream content) throws IOException{
    return decode(StreamHelper.toByteArray(content));
  }

  public static String decode(byte[] source) {
    return new String(Base64.decode(source, Base64.NO_WRAP));
  }

  /**
   * Clears encodedSource first, then adds one encoded value per source element in iteration order;
   * passing the same collection as both arguments leaves it empty.
   */
  public static <T extends Collection<String>> void encode(T source, T encodedSource) {
    encodedSource.clear();
    for (String obj : source) {
      encodedSource.add(encode(obj));
    }
  }

  public static <T extends Collection<String>> void decode(T encodedSource, T decodedSource) {
    decodedSource.clear();
    for (String obj : encodedSource) {
      decodedSource.add(decode(obj));
    }
  }
}
