package com.nornera.android.core.internal;

import android.graphics.PointF;

public final class GraphicsUtils
{

  private GraphicsUtils() { }

  /**
   * Gets the hexadecimal formatted color for the provided color int.
   *
   * @param color The color int
   * @return The hex string for the provided color
   */
  public static String toHexColor(int color)
  {
    // A negative color int formats as eight hex digits including alpha, so only the last six are
    // kept; for example 0xFF112233 gives "#112233".
    String hexColor = String.format("%06X", color);
    return String.format("#%s", hexColor.substring(hexColor.length() - 6));
  }

  /**
   * Euclidean distance in pixels between two points, computed in double precision.
   */
  public static double distance(PointF p1, PointF p2)
  {
    double dx = p2.x - p1.x;
    double dy = p2.y - p1.y;
    return Math.sqrt(dx * dx + dy * dy);
  }

}
