/*
 * Vertical stack that shows an ad's title above its body text, styled from NativeAdViewAttributes
 * through ViewStyler. It also records how many title characters must stay visible.
 * IconContentAndCtaContainer compares that count against the rendered title to decide whether to
 * drop its icon.
 */
package com.facebook.audiencenetwork.ads.audience_network_support;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.audiencenetwork.ads.audience_network_support.internal.view.ShrinkingTextView;
import com.facebook.audiencenetwork.ads.audience_network_support.internal.view.ViewStyler;

public class ContentContainer extends LinearLayout {
    private int minVisibleTitleCharacters;
    private ShrinkingTextView titleView;

    public ContentContainer(Context context, NativeAd ad, NativeAdViewAttributes nativeAdViewAttributes) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setVerticalGravity(Gravity.CENTER_VERTICAL);
        titleView = new ShrinkingTextView(getContext(), 2);
        // The title may shrink to two units below the configured title text size.
        titleView.setMinTextSize(nativeAdViewAttributes.getTitleTextSize() - 2);
        titleView.setText(ad.getAdTitle());
        ViewStyler.styleTitle(titleView, nativeAdViewAttributes);
        // -2 is WRAP_CONTENT for both width and height.
        titleView.setLayoutParams(new LayoutParams(-2, -2));
        addView(titleView);

        // Capped at 21. A 4-character title gives 4, a 40-character title gives 21, and a null
        // title gives 21.
        minVisibleTitleCharacters = Math.min(ad.getAdTitle() != null ? ad.getAdTitle().length() : 21, 21);

        addView(ViewStyler.createBodyView(context, ad, nativeAdViewAttributes));
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public int getMinVisibleTitleCharacters() {
        return minVisibleTitleCharacters;
    }
}
