/*
 * Read-only edges, visibility and enabled state of a rectangular view area.
 */
package com.nornera.android.core.internal;

public interface ViewBounds
{
  public float getLeft();

  public float getTop();

  public float getRight();

  public float getBottom();

  public boolean isVisible();

  public boolean isEnabled();
}
