/*
 * Renders AppLovin-sourced native ads into MoPub layouts. createAdView inflates the binder's
 * layout, and renderAdView then finds or builds a view holder for that view, fills in text,
 * images, the privacy icon and extras, and finally makes the root visible. supports decides which
 * ads are routed to this renderer. Holders are cached per view in a weakly keyed map.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.common.Preconditions;

import zenlano.androidapps.calltimer.AppLovinNativeAdapter;

import java.util.WeakHashMap;

public class AppLovinAdRenderer
        implements MoPubAdRenderer<AppLovinNativeAdapter.AppLovinNativeAd> {
    private final ViewBinder mViewBinder;
    /**
     * Keys are weak, so an entry can be dropped once its view is no longer referenced elsewhere.
     */
    final WeakHashMap<View, StaticNativeViewHolder> mViewHolderMap;

    public AppLovinAdRenderer(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
        Log.d("CallTimer", "===Layout ID: " + viewBinder.layoutId);
        mViewHolderMap = new WeakHashMap<View, StaticNativeViewHolder>();
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        // With attachToRoot set to false, parent only supplies layout parameters and the caller
        // attaches the view.
        return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, AppLovinNativeAdapter.AppLovinNativeAd ad) {
        // A recycled view reuses its cached holder, so the child-view lookup from the binder runs
        // once per view.
        StaticNativeViewHolder viewHolder = mViewHolderMap.get(view);
        if(viewHolder == null) {
            viewHolder = StaticNativeViewHolder.fromViewBinder(view, mViewBinder);
            mViewHolderMap.put(view, viewHolder);
        }

        update(viewHolder, ad);
        NativeRendererHelper.updateExtras(viewHolder.mainView, mViewBinder.extras, ad.getExtras());
        // Visibility is set only after all content is filled in.
        setViewVisibility(viewHolder, View.VISIBLE);
    }

    @Override
    public boolean supports(BaseNativeAd baseNativeAd) {
        // A null ad throws here instead of returning false.
        Preconditions.checkNotNull(baseNativeAd);
        return baseNativeAd instanceof AppLovinNativeAdapter.AppLovinNativeAd;
    }

    private void update(StaticNativeViewHolder viewHolder, AppLovinNativeAdapter.AppLovinNativeAd ad) {
        NativeRendererHelper.addTextView(viewHolder.titleView, ad.getTitle());
        NativeRendererHelper.addTextView(viewHolder.textView, ad.getText());
        NativeRendererHelper.addTextView(viewHolder.callToActionView, ad.getCallToAction());

        NativeImageHelper.loadImageView(ad.getMainImageUrl(), viewHolder.mainImageView);
        NativeImageHelper.loadImageView(ad.getIconImageUrl(), viewHolder.iconImageView);

        NativeRendererHelper.addPrivacyInformationIcon(viewHolder.privacyInformationIconImageView,
                ad.getPrivacyInformationIconImageUrl(),
                ad.getPrivacyInformationIconClickThroughUrl());
    }

    private void setViewVisibility(final StaticNativeViewHolder viewHolder, final int visibility) {
        // A holder without a main view is left unchanged.
        if (viewHolder.mainView != null) {
            viewHolder.mainView.setVisibility(visibility);
        }
    }
}
