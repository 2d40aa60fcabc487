package com.nornera.android.core.internal;

import android.graphics.drawable.Drawable;

/**
 * Describes an indicator drawable and its measured box, with padding reported separately on each
 * side in pixels.
 */
public interface IndicatorView
{

  /**
   * Get Drawable that will represent the indicator.
   * @param selected indicates if it is the selected state.
   * @return the drawable.
   */
  Drawable getIndicator(boolean selected);

  /**
   * Gets the measured width in pixels including padding.
   * @return the width
   */
  float getWidth();

  /**
   * Gets the measured height in pixels including padding.
   * @return the height
   */
  float getHeight();

  float getPaddingLeft();

  float getPaddingTop();

  float getPaddingRight();

  float getPaddingBottom();

}
