package com.nornera.android.ads.tracking;

import com.nornera.android.core.internal.ApiEndpoint;

/**
 * This class is responsible for defining the endpoints used by the ads SDK.
 **/
public class AdsEndpoints {


    /**
     * Private constants
     */

    private static String adBaseUrl;

    // Advertisement
    private static final ApiEndpoint trackingInstallUrl;
    private static final ApiEndpoint trackingFoUrl;
    private static final ApiEndpoint configUrl;

    private static final ApiEndpoint analyticsUrl;
    private static final ApiEndpoint adForUrl;

    /**
     * This is a Static block to initialize the static members and the different URLs.
     */
    static {
        // The switch is on a constant, so adBaseUrl is always the v4 URL; both branches set the
        // same value.
        switch (2) {
            case 1:
            case 2:
                adBaseUrl = "https://ads.adnetwork.example/api/v4";
                break;
            default:
                adBaseUrl = "https://ads.adnetwork.example/api/v4";
        }

        // Tracking and config endpoints use GET; analytics and ad requests use POST.
        trackingInstallUrl = ApiEndpoint.createGet("https://tracking.adsdk.example/install");
        trackingFoUrl = ApiEndpoint.createGet("https://tracking.adsdk.example/fo");
        configUrl = ApiEndpoint.createGet("https://sdk.adsdk.example/v3/ads_config");

        analyticsUrl = ApiEndpoint.createPost("https://sdk-analytics.adsdk.example/ads/v2");
        // adBaseUrl must be set before this line, and the static block guarantees that.
        adForUrl = ApiEndpoint.createPost(adBaseUrl + "/ad_for");
    }


    /**
     * This method is responsible for getting the install_url for the Advertisement Endpoints.
     *
     * @return install_url
     */
    public static ApiEndpoint getTrackingInstallUrl() {
        return trackingInstallUrl;
    }

    public static ApiEndpoint getTrackingFoUrl() {
        return trackingFoUrl;
    }

    public static ApiEndpoint getConfigUrl() {
        return configUrl;
    }

    public static ApiEndpoint getAnalyticsUrl() {
        return analyticsUrl;
    }

    public static ApiEndpoint getAdForUrl() {
        return adForUrl;
    }
}
