/*
 * Clamps value into [min, max]; if min exceeds max, min wins.
 */
package com.nornera.android.core.util;

public final class MathUtils {

  private MathUtils() {
  }

  public static int clamp(int value, int min, int max) {
    return Math.max(min, Math.min(max, value));
  }
}
