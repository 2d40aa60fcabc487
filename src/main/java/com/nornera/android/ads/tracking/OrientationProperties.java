/*
 * Builds orientation settings from a string-keyed map, starting from allowOrientationChange true
 * and forceOrientation NONE and overriding only the keys present.
 */
package com.nornera.android.ads.tracking;

import java.util.Map;

public class OrientationProperties {

	public static OrientationProperties fromMap(Map<String, Object> map) {
		OrientationProperties properties = new OrientationProperties();

		// Values are cast to String, so another type throws ClassCastException; parseBoolean gives
		// true only for "true" in any case, so "yes" or a null value becomes false.
		if (map.containsKey(PROPERTY_ALLOW_ORIENTATION_CHANGE)) {
			properties.allowOrientationChange = Boolean
					.parseBoolean((String) map
							.get(PROPERTY_ALLOW_ORIENTATION_CHANGE));
		}

		// An unrecognised name makes fromName return null, which replaces the NONE default.
		if (map.containsKey(PROPERTY_FORCE_ORIENTATION)) {
			properties.forceOrientation = Orientation
					.fromName((String) map.get(PROPERTY_FORCE_ORIENTATION));
		}

		return properties;
	}

	@Override
	public String toString() {
		return "[allowOrientationChange: " + allowOrientationChange + ", forceOrientation: " + forceOrientation + "]";
	}

	private static final String PROPERTY_ALLOW_ORIENTATION_CHANGE = "allowOrientationChange";
	private static final String PROPERTY_FORCE_ORIENTATION = "forceOrientation";
	private static final Orientation defaultForceOrientation = Orientation.NONE;

	public boolean allowOrientationChange = true;
	public Orientation forceOrientation = defaultForceOrientation;

}
