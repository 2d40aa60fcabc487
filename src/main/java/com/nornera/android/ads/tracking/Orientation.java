/*
 * Pairs orientation names with ActivityInfo screen-orientation constants, with lookups from either
 * the name or the int value.
 */
package com.nornera.android.ads.tracking;

import android.content.pm.ActivityInfo;

public enum Orientation {

	PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
	LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
	NONE(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

	/**
	 * Returns null for any other name, including "Portrait"; a null name throws from the switch.
	 */
	public static Orientation fromName(String name) {
		switch (name) {
		case "portrait":
			return PORTRAIT;
		case "landscape":
			return LANDSCAPE;
		case "none":
			return NONE;
		}

		return null;
	}

    /**
     * Inverse of getValue for the three constants; any other int, such as
     * SCREEN_ORIENTATION_REVERSE_PORTRAIT, yields null.
     */
    public static Orientation fromValue(int value) {
        switch (value) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                return PORTRAIT;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                return LANDSCAPE;
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                return NONE;
        }

        return null;
    }

	public int getValue() {
		return value;
	}

	private Orientation(int value) {
        this.value = value;
    }

	private final int value;

}
