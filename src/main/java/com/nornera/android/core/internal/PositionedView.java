package com.nornera.android.core.internal;

/**
 * Contract for children of ZoomableLayout that sit at a content coordinate; the layout maps that
 * point through its matrix and subtracts the offset each draw.
 */
public interface PositionedView
{
    /**
     * this value represent a simple X translation
     * @return The value in pixels
     */
    float getOffsetX();

    /**
     * this value represent a simple Y translation
     * @return The value in pixels
     */
    float getOffsetY();

    /**
     * Coordinate X on the content for this view.
     * @return The coordinate in pixels.
     */
    float getContentX();

    /**
     * Coordinate Y on the content for this view.
     * @return The coordinate in pixels.
     */
    float getContentY();

    /**
     * Option to scale the view
     * @return {@code true} if the view must be scaled.
     */
    boolean isScalable();

}
