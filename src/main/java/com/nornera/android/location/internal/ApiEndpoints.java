/*
 * Builds the SDK's remote endpoints once, in the static initializer, and exposes them through
 * static getters. The geofences endpoint is derived from a base address chosen by switching on
 * SdkEnvironment.ENVIRONMENT, while the others are fixed. The two visit-notify getters return
 * copy() of their endpoint, whereas the other getters hand every caller the same static instance.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.internal.ApiEndpoint;

public class ApiEndpoints
{
	private static final ApiEndpoint configUrl;
	private static final ApiEndpoint geofencesUrl;
	private static final ApiEndpoint visitNotifyUrl;
	private static final ApiEndpoint visitNotifyBulkUrl;
	private static final ApiEndpoint analyticsUrl;
	private static String apiBaseUrl;

	static
	{
		switch(SdkEnvironment.ENVIRONMENT)
		{
			case SdkEnvironment.PROD:
			case SdkEnvironment.QA:
				apiBaseUrl = "https://ads.adserver.example/api/v3";
				break;
			default:
				apiBaseUrl = "https://ads.adserver.example/api/v3";
				break;
		}
		configUrl = ApiEndpoint.fromUrl("https://sdk.platform.example/v3/location_config");
		// This line depends on apiBaseUrl having been set by the switch above; placed before it,
		// the concatenation would produce "null/geofences".
		geofencesUrl = ApiEndpoint.fromUrl(apiBaseUrl + "/geofences");
		visitNotifyUrl = ApiEndpoint.fromUrl("https://visits.platform.example/v2/notify");
		visitNotifyBulkUrl = ApiEndpoint.fromUrl("https://visits.platform.example/v2/notify/bulk");
		analyticsUrl = ApiEndpoint.fromUrl("https://sdk-analytics.platform.example/location/v2");

	}

	public static ApiEndpoint getConfigUrl()
	{
		return configUrl;
	}

	public static ApiEndpoint getGeofencesUrl()
	{
		return geofencesUrl;
	}

	public static ApiEndpoint getVisitNotifyUrl()
	{
		return visitNotifyUrl.copy();
	}

	public static ApiEndpoint getVisitNotifyBulkUrl()
	{
		return visitNotifyBulkUrl.copy();
	}

	public static ApiEndpoint getAnalyticsUrl()
	{
		return analyticsUrl;
	}
}
