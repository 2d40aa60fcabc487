// Stand-in for the MoPub SDK's com.mopub.nativeads.MoPubStaticNativeAdRenderer (ad SDK, not
// rebuilt): inflates the binder's layout and binds the plain ad's texts through the binder's ids.
// The stand-in ads have no images, so the image views are hidden.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {

    private final ViewBinder binder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        binder = viewBinder;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(binder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, NativeAd ad) {
        bind(view, ad, binder.titleId, binder.textId, binder.callToActionId, binder.imageIds);
    }

    static void bind(View view, NativeAd ad, int titleId, int textId, int ctaId, int[] imageIds) {
        setText(view, titleId, ad.title);
        setText(view, textId, ad.text);
        setText(view, ctaId, ad.callToAction);
        for (int id : imageIds) {
            View image = id == 0 ? null : view.findViewById(id);
            if (image != null) image.setVisibility(View.GONE);
        }
    }

    private static void setText(View view, int id, String text) {
        View v = id == 0 ? null : view.findViewById(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
            v.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }
}
