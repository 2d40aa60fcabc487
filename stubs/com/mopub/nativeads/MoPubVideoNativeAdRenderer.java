// Stand-in for the MoPub native-video module's com.mopub.nativeads.MoPubVideoNativeAdRenderer (ad
// SDK, not rebuilt): inflates the binder's layout and binds the plain ad's texts; the stand-in ads
// carry no video or images, so the media and image views are hidden.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MoPubVideoNativeAdRenderer implements MoPubAdRenderer {

    private final MediaViewBinder binder;

    public MoPubVideoNativeAdRenderer(MediaViewBinder mediaViewBinder) {
        binder = mediaViewBinder;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(binder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, NativeAd ad) {
        MoPubStaticNativeAdRenderer.bind(view, ad, binder.titleId, binder.textId,
                binder.callToActionId, binder.imageIds);
    }
}
