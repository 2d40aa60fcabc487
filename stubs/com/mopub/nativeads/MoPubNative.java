// Stand-in for the MoPub SDK's native ad loader com.mopub.nativeads.MoPubNative (ad SDK, not
// rebuilt). Nothing reaches a network: a request is answered on the main thread with one plain text
// ad whose texts name the ad unit that asked (only the desired text assets), rendered by the first
// registered renderer; an empty ad unit id gets NETWORK_INVALID_REQUEST, a device with no network
// connection NETWORK_TIMEOUT.
package com.mopub.nativeads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final Context context;
    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;
    private final List<MoPubAdRenderer> renderers = new ArrayList<MoPubAdRenderer>();

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        renderers.add(renderer);
    }

    public void makeRequest(final RequestParameters parameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo network = ((ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onNativeFail(NativeErrorCode.NETWORK_INVALID_REQUEST);
                } else if (network == null || !network.isConnected()) {
                    listener.onNativeFail(NativeErrorCode.NETWORK_TIMEOUT);
                } else if (renderers.isEmpty()) {
                    listener.onNativeFail(NativeErrorCode.UNSPECIFIED);
                } else {
                    EnumSet<RequestParameters.NativeAdAsset> assets = parameters.desiredAssets;
                    listener.onNativeLoad(new NativeAd(renderers.get(0),
                            assets.contains(RequestParameters.NativeAdAsset.TITLE) ? "Ad: " + adUnitId : null,
                            assets.contains(RequestParameters.NativeAdAsset.TEXT) ? "Native ad for " + adUnitId : null,
                            assets.contains(RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT) ? "Open" : null));
                }
            }
        });
    }
}
