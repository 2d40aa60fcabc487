/*
 * Lets a child decide whether it applies a scale itself.
 */
package com.nornera.android.core.internal;

public interface ScaleHandler
{
  boolean handlesScale(float scale);

  float getBaseScale();
}
