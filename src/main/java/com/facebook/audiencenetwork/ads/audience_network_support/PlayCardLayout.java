/*
 * Builds a fixed-size card for a native ad: a white rounded rectangle with a black border, a
 * 240×160 dp media area at the top, a text column under it, and an ad choices badge. The
 * constructor styles the card first, then adds the media, text and badge in that order, so the
 * badge is drawn last. Children are placed with explicit sizes and top margins rather than
 * relative rules; the text column's top margin equals mediaHeight, so it starts where the media
 * ends. The call-to-action view is kept in a field once the text section is built.
 */
package com.facebook.audiencenetwork.ads.audience_network_support;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.audiencenetwork.ads.audience_network_support.internal.view.ShrinkingTextView;
import com.facebook.audiencenetwork.ads.audience_network_support.internal.view.ViewStyler;

public class PlayCardLayout extends BaseLayout {


    /**
     * Sizes here are in dp and are scaled by density where they are used. cardPadding and
     * cornerRadius are also applied directly as raw pixels.
     */
    private int cardPadding = 15;
    private int cornerRadius = 20;
    private int mediaWidth = 240;
    private int mediaHeight = 160;
    private int cardWidth = 240;
    /**
     * cardHeight − mediaHeight = 120 dp is what remains for the text column.
     */
    private int cardHeight = 280;
    private int bodyMaxLines = 4;
    private int spacer = 20;



    public PlayCardLayout(Context context, ViewGroup parent, NativeAd ad, NativeAdViewAttributes attributes) {
        super(context, parent, ad, attributes);
        applyCardStyle();
        addMediaSection(this);
        addTextSection(this);
        addAdChoicesView(this);

    }

    private void applyCardStyle() {
        // The outer size adds padding on both sides: (240 + 30) × (280 + 30) dp, which is 540 ×
        // 620 px at density 2.0.
        this.setLayoutParams(new RelativeLayout.LayoutParams(Math.round((cardWidth + (cardPadding*2)) * displayMetrics.density), Math.round((cardHeight + (cardPadding * 2)) * displayMetrics.density)));
        // Padding here is 15 raw pixels and is not scaled by density.
        this.setPadding(cardPadding, cardPadding, cardPadding,cardPadding);
        this.setBackgroundColor(Color.parseColor("#ffff00"));

        GradientDrawable borderDrawable = new GradientDrawable();
        borderDrawable.setColor(Color.WHITE);
        borderDrawable.setStroke(2, Color.BLACK);
        borderDrawable.setCornerRadius(cornerRadius);
        // Replaces the yellow color set above as the background, so the card shows white with a 2
        // px black stroke and 20 px corners.
        this.setBackgroundDrawable(borderDrawable);
    }

    private void addMediaSection(ViewGroup parent) {

        RelativeLayout mediaViewContainer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.round(mediaWidth * displayMetrics.density), Math.round(mediaHeight * displayMetrics.density));
        // Margins of 5 raw pixels on every side.
        lp.setMargins(5, 5, 5, 5);

        mediaViewContainer.setLayoutParams(lp);
        mediaViewContainer.setBackgroundColor(attributes.getBackgroundColor());
        MediaView mediaView = new MediaView(getContext());
        mediaViewContainer.addView(mediaView);
        // The media view gets the same pixel size as its container, so it fills the container
        // exactly.
        mediaView.setLayoutParams(new RelativeLayout.LayoutParams(Math.round(mediaWidth * displayMetrics.density), Math.round(mediaHeight * displayMetrics.density)));
        mediaView.setAutoplay(attributes.getAutoplay());
        mediaView.setNativeAd(ad);
        parent.addView(mediaViewContainer);

    }

    private void addAdChoicesView(ViewGroup parent) {
        AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adChoicesView.getLayoutParams();
        // No alignment rule is added, so the badge sits at the top-left, shifted right by (240 −
        // 20) = 220 dp, near the right edge of the media area.
        params.setMargins(Math.round((cardWidth - spacer) * displayMetrics.density), 0, 0, 0);
        adChoicesView.setBackgroundColor(Color.BLACK);
        adChoicesView.setAlpha(0.5f);
        parent.addView(adChoicesView);
    }

    /***
     * Adds the text section below the media: a shrinking title, the subtitle,
     * the body and the call to action.
     */
    void addTextSection(ViewGroup parent) {

        LinearLayout textSection = new LinearLayout(getContext());
        textSection.setOrientation(LinearLayout.VERTICAL);
        // The width matches the media (240 dp), and the height is the 120 dp left under it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(mediaWidth * displayMetrics.density), Math.round((cardHeight - mediaHeight) * displayMetrics.density));
        // A top margin of mediaHeight moves the column below the media area, standing in for a
        // below rule.
        params.setMargins(0, Math.round(mediaHeight * displayMetrics.density), 0, 0);
        textSection.setLayoutParams(params);
        addView(textSection);

        {

            ShrinkingTextView title = new ShrinkingTextView(getContext(), 2);
            // The title may shrink to 2 below the configured title text size.
            title.setMinTextSize(attributes.getTitleTextSize() - 2);
            title.setText(ad.getAdTitle());
            ViewStyler.styleTitle(title, attributes);
            title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            textSection.addView(title);
        }

        {
            TextView subTitle = new TextView(getContext());
            subTitle.setText(ad.getAdSubtitle());
            ViewStyler.styleTitle(subTitle, attributes);
            subTitle.setEllipsize(TextUtils.TruncateAt.END);
            subTitle.setSingleLine(true);
            LinearLayout.LayoutParams subTitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // 12 raw pixels above and below separate the subtitle from the title and the body.
            subTitleParams.setMargins(0, 12, 0, 12);
            subTitle.setLayoutParams(subTitleParams);
            textSection.addView(subTitle);
        }
        {
            TextView desc = new TextView(getContext());
            desc.setText(ad.getAdBody());
            ViewStyler.styleBody(desc, attributes);
            desc.setEllipsize(TextUtils.TruncateAt.END);
            desc.setMaxLines(bodyMaxLines);
            textSection.addView(desc);
        }

        {
            TextView calltoaction = new TextView(getContext());
            // Padding of 6 dp on the sides and 3 dp on top, with none at the bottom.
            calltoaction.setPadding(Math.round(6 * displayMetrics.density), Math.round(3 * displayMetrics.density), Math.round(6 * displayMetrics.density), 0);
            calltoaction.setText(ad.getAdCallToAction());
            calltoaction.setTextColor(attributes.getButtonTextColor());
            calltoaction.setTextSize(14);
            calltoaction.setTypeface(attributes.getTypeface(), Typeface.BOLD);
            calltoaction.setMaxLines(2);
            calltoaction.setEllipsize(TextUtils.TruncateAt.END);
            calltoaction.setGravity(Gravity.CENTER);
            GradientDrawable buttonDrawable = new GradientDrawable();
            buttonDrawable.setColor(attributes.getButtonColor());
            buttonDrawable.setCornerRadius(displayMetrics.density * 5);
            buttonDrawable.setStroke(1,attributes.getButtonBorderColor());
            calltoaction.setBackgroundDrawable(buttonDrawable);
            LinearLayout.LayoutParams calltoactionParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Weight 1 lets the button take whatever height the title, subtitle and body leave in
            // the 120 dp column.
            calltoactionParams.weight = 1;
            calltoaction.setLayoutParams(calltoactionParams);
            textSection.addView(calltoaction);
            callToActionView = calltoaction;
        }


    }
    /**
     * Assigned only in addTextSection, so it is null before the constructor reaches that call.
     */
    private TextView callToActionView;


}
