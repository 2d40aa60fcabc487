/*
 * Narrows a Rect in place to its overlap with a reference frame.
 */
package com.nornera.android.core.util;

import android.graphics.Rect;

public final class RectUtils
{

    public static void crop(Rect cropped, Rect referenceFrame)
    {
        // When there is no overlap, or either Rect is empty, cropped is returned as intersect left
        // it.
        if(!cropped.intersect(referenceFrame) || cropped.isEmpty() || referenceFrame.isEmpty())
        {
            return;
        }

        cropped.top = Math.max(cropped.top, referenceFrame.top);
        cropped.left = Math.max(cropped.left, referenceFrame.left);
        cropped.right = Math.min(cropped.right, referenceFrame.right);
        cropped.bottom = Math.min(cropped.bottom, referenceFrame.bottom);
    }

}
