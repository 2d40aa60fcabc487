// Stand-in for the MoPub SDK's com.mopub.nativeads.NativeAd (ad SDK, not rebuilt): one plain text
// ad answered by the stand-in MoPubNative, shown through the renderer chosen for it.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {

    final String title;
    final String text;
    final String callToAction;
    private final MoPubAdRenderer renderer;
    private boolean destroyed = false;

    NativeAd(MoPubAdRenderer renderer, String title, String text, String callToAction) {
        this.renderer = renderer;
        this.title = title;
        this.text = text;
        this.callToAction = callToAction;
    }

    /** A destroyed ad has no view any more and gives null. */
    public View createAdView(Context context, ViewGroup parent) {
        return destroyed ? null : renderer.createAdView(context, parent);
    }

    public void renderAdView(View view) {
        if (!destroyed) renderer.renderAdView(view, this);
    }

    /** The stand-in tracks no impressions or clicks, so there is nothing to attach. */
    public void prepare(View view) {
    }

    public void destroy() {
        destroyed = true;
    }
}
