/*
 * Maps position names to enum constants, each carrying a Gravity flag combination for placing a
 * view. fromName turns a name such as "bottom-center" into BOTTOM_CENTER, and getGravity then
 * returns Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL.
 */
package com.nornera.android.ads.tracking;

import android.annotation.SuppressLint;
import android.view.Gravity;

public enum AdPosition {

    /**
     * LEFT and RIGHT are absolute sides, so these positions do not mirror in right-to-left
     * layouts; the annotation only silences the lint warning about that.
     */
    @SuppressLint("RtlHardcoded")
    TOP_LEFT(Gravity.TOP | Gravity.LEFT),
    TOP_CENTER(Gravity.TOP | Gravity.CENTER_HORIZONTAL),
    @SuppressLint("RtlHardcoded")
    TOP_RIGHT(Gravity.TOP | Gravity.RIGHT),
    CENTER(Gravity.CENTER),
    @SuppressLint("RtlHardcoded")
    BOTTOM_LEFT(Gravity.BOTTOM | Gravity.LEFT),
    BOTTOM_CENTER(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
    @SuppressLint("RtlHardcoded")
    BOTTOM_RIGHT(Gravity.BOTTOM | Gravity.RIGHT);

    AdPosition(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Falls back to defaultPosition only for unrecognised names; a null name still throws from the
     * String switch in fromName.
     */
    public static AdPosition fromName(String name, AdPosition defaultPosition) {
        AdPosition position = fromName(name);
        return position == null ? defaultPosition : position;
    }

    /**
     * Matching is exact and case-sensitive, so "Top-Left" or any name outside the seven below
     * returns null.
     */
    public static AdPosition fromName(String name) {
        switch (name) {
            case "top-left":
                return AdPosition.TOP_LEFT;
            case "top-right":
                return AdPosition.TOP_RIGHT;
            case "top-center":
                return AdPosition.TOP_CENTER;
            case "center":
                return AdPosition.CENTER;
            case "bottom-left":
                return AdPosition.BOTTOM_LEFT;
            case "bottom-right":
                return AdPosition.BOTTOM_RIGHT;
            case "bottom-center":
                return AdPosition.BOTTOM_CENTER;
        }

        return null;
    }

    public int getGravity() {
        return gravity;
    }

    private final int gravity;

}
