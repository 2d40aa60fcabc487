/*
 * Receives animated zoom steps and reports its current total scale.
 */
package com.nornera.android.core.internal;

public interface ZoomTarget
{

  void zoomTo(float scale, float centerX, float centerY);

  float getTotalScaled();
}
