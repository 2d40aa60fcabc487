/*
 * Lists MRAID commands by their string names, each with an allowed flag fixed at declaration;
 * fromName turns a string name into a constant and isAllowed reports the flag.
 */
package com.nornera.android.ads.tracking;

public enum MraidCommand {

	OPEN("open", true),
	CLOSE("close", false),
	EXPAND("expand", true),
	RESIZE("resize", true),
	PLAY_VIDEO("playVideo", true), 
	STORE_PICTURE("storePicture", true), 
	USE_CUSTOM_CLOSE("useCustomClose", false), 
	CREATE_CALENDAR_EVENT("createCalendarEvent", true), 
	SET_ORIENTATION_PROPERTIES("setOrientationProperties", false), 
	UNSPECIFIED("", false);
	
	/**
	 * Unknown names map to UNSPECIFIED instead of null, so callers can call isAllowed without a
	 * null test; UNSPECIFIED is not allowed.
	 */
	public static MraidCommand fromName(String name) {
		switch (name) {
		case "open":
			return OPEN;
		case "expand":
			return EXPAND;
		case "close":
			return CLOSE;
		case "resize":
			return RESIZE;
		case "setOrientationProperties":
			return SET_ORIENTATION_PROPERTIES;
		case "playVideo":
			return PLAY_VIDEO;
		case "useCustomClose":
			return USE_CUSTOM_CLOSE;
		case "storePicture":
			return STORE_PICTURE;
		case "createCalendarEvent":
			return CREATE_CALENDAR_EVENT;
		}

		return UNSPECIFIED;
	}
	
	public boolean isAllowed() {
		return allowed;
	}
	
	@Override
	public String toString() {
		return name;
	}

	private MraidCommand(String name, boolean allowed) {
		this.name = name;
		this.allowed = allowed;
    }

	private final boolean allowed;
	private final String name;

}
