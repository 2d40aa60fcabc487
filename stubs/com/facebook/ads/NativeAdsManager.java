// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdsManager (ad SDK, not rebuilt).
// Nothing reaches a network: a load is answered on the main thread with the requested number of
// plain text ads whose texts name the placement that asked, or, for an empty placement id, with a
// no-fill AdError.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final String placementId;
    private final int count;
    private Listener listener;
    final List<NativeAd> ads = new ArrayList<NativeAd>();

    public NativeAdsManager(Context context, String placementId, int count) {
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        loadAds(NativeAd.MediaCacheFlag.ALL);
    }

    public void loadAds(EnumSet<NativeAd.MediaCacheFlag> cacheFlags) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (listener != null) listener.onAdError(new AdError(1, "No fill for an empty placement id"));
                    return;
                }
                ads.clear();
                for (int i = 1; i <= count; i++) {
                    ads.add(new NativeAd("Ad " + i + ": " + placementId, "Native ad for " + placementId));
                }
                if (listener != null) listener.onAdsLoaded();
            }
        });
    }
}
