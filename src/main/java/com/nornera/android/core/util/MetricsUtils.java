/*
 * Converts between pixels and density-independent pixels for single values, Rects and Sizes, using
 * the display density that ScreenHelper caches once per process.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.graphics.Rect;

import com.nornera.android.core.models.Size;

public class MetricsUtils
{
    private MetricsUtils()
    {
    }

    /**
     * Example: 16 dip at density 2.0 gives 32 px.
     */
    public static float dipToPx(Context context, float dipValue)
    {
        return dipValue * ScreenHelper.getDensity(context);
    }

    static float pxToDipValue(Context context, float pxValue)
    {
        return pxValue / ScreenHelper.getDensity(context);
    }

    /**
     * Each edge is cast to int, which truncates: 3 px at density 2.0 becomes 1.5 and then 1.
     */
    public static void pxToDip(Context context, Rect px, Rect dip)
    {
        dip.set(
                (int) pxToDipValue(context, px.left),
                (int) pxToDipValue(context, px.top),
                (int) pxToDipValue(context, px.right),
                (int) pxToDipValue(context, px.bottom));
    }

    public static void dipToPx(Context context, Rect dip, Rect px)
    {
        px.set(
                (int) dipToPx(context, dip.left),
                (int) dipToPx(context, dip.top),
                (int) dipToPx(context, dip.right),
                (int) dipToPx(context, dip.bottom));
    }

    /**
     * Unlike the Rect variants, the Size variants pass the float results on without casting to
     * int.
     */
    public static void pxToDip(Context context, Size px, Size dip)
    {
        dip.set(
                pxToDipValue(context, px.width),
                pxToDipValue(context, px.height));
    }

    public static void dipToPx(Context context, Size dip, Size px)
    {
        px.set(
                dipToPx(context, dip.width),
                dipToPx(context, dip.height));
    }

}
