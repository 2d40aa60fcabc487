package com.nornera.android.ads.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;

import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.CommonUtils;

import java.util.HashMap;

/**
 * Utility class used for precalculating and caching feature support.
 */
public final class FeatureSupport {

    /**
     * Mapping between feature names and inner representation, along with its
     * support state.
     */
    private static HashMap<FeatureType, Boolean> supportedFeatures;

    /**
     * Performs some verification attempts to confirm device capability
     * to handle the described intent.
     *
     * @param context Context
     * @return {@code true} if the device supports a handler for calendar intent, {@code false}
     * otherwise.
     */
    public static boolean isCalendarSupported(Context context) {
        return IntentSupport.canHandleIntent(context);
    }

    /**
     * Verifies if playing inline videos is possible, based on flags set
     * for the window of the activity holding the view.
     *
     * @param activity Activity containing the webview.
     * @param webView  Webview in the window to playback an inline ad.
     * @return {@code true} if hardware acceleration is enabled for both the window and view, {@code false}
     * otherwise.
     */
    public static boolean isInlineVideoSupported(Activity activity, View webView) {
        if (activity == null || webView == null) {
            return false;
        }

        // Verifies if current or any of parent views are not hardware accelerated
        View currentView = webView;

        // Climbs from the view through every View parent; the first view that is not hardware
        // accelerated ends the loop with false.
        while (currentView.isHardwareAccelerated()) {
            // A parent that is not a View means the top of the hierarchy was reached with every
            // view accelerated, so the window flag decides.
            if (!(currentView.getParent() instanceof View)) {
                return activity.getWindow() != null
                        && CommonUtils.hasFlag(activity.getWindow().getAttributes().flags,
                        LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }

            currentView = (View) currentView.getParent();
        }

        return false;
    }

    /**
     * Indicates whether storing pictures in the device storage is feasible.
     *
     * @param context Context
     * @return {@code true} if storing pictures is supported, {@code false} otherwise.
     */
    public static boolean isStorePictureSupported(Context context) {
        return ImageSaver.hasStoragePermission(context);
    }

    private static boolean canDial(Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // A bare "tel:" with no number only probes whether some app handles dialing.
        intent.setData(Uri.parse("tel:"));
        return Device.canHandleIntent(context, intent);
    }

    private static boolean canSendSms(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Same probe as canDial, using an empty "sms:" URI with ACTION_VIEW.
        intent.setData(Uri.parse("sms:"));
        return Device.canHandleIntent(context, intent);
    }

    public static HashMap<FeatureType, Boolean> getSupportedFeatures(Activity hostingActivity,
                                                                     WebView webView) {

        // Results are computed once and cached for the whole process; later calls return the first
        // map whatever arguments they pass.
        if (supportedFeatures == null) {
            // With neither an activity nor a view there is no context to probe, so nothing is
            // cached and the next call tries again.
            if (hostingActivity == null && webView == null) {
                return null;
            }

            Context context;

            if (hostingActivity == null) {
                // Get the context directly from the view, in case it belongs to
                // a non-activity context.
                context = webView.getContext();
            } else {
                context = hostingActivity;
            }

            // This is false whenever hostingActivity is null, so a map first built from a view
            // alone records INLINE_VIDEO as false for good.
            boolean supportsHtml5Video = isInlineVideoSupported(hostingActivity,
                    webView);

            // Sized to the number of feature types, since each one gets exactly one entry.
            supportedFeatures = new HashMap<>(FeatureType.values().length);

            supportedFeatures.put(FeatureType.CALENDAR, isCalendarSupported(context));
            supportedFeatures.put(FeatureType.INLINE_VIDEO, supportsHtml5Video);
            supportedFeatures.put(FeatureType.STORE_PICTURE, isStorePictureSupported(context));
            supportedFeatures.put(FeatureType.TEL, canDial(context));
            supportedFeatures.put(FeatureType.SMS, canSendSms(context));
        }

        return supportedFeatures;
    }
}
