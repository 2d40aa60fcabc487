/*
 * Builds a native ad view whose content depends on a requested height in dp. A centered container
 * holds a vertical column, and the constructor appends rows to it in order: an optional subtitle
 * row, an optional media row, then an icon-and-call-to-action row. The ad choices badge is added
 * after the rows. Only heights 300 and 400 get a media row, and only 400 gets the subtitle row;
 * getContainerHeight gives the icon row whatever height it assigns. Every dp value becomes pixels
 * by multiplying by displayMetrics.density and rounding.
 */
package com.facebook.audiencenetwork.ads.audience_network_support;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.audiencenetwork.ads.audience_network_support.internal.view.SizableRelativeLayout;

import java.util.Arrays;

public class OldHeightLayout extends BaseLayout {


    private int spacer = 0;
    private int layoutHeight = 300;
    private int smallHeight = 50;
    private int mediaHeight = 180;
    private int compactHeight = 70;

    private int requestedHeight;
    private LinearLayout contentLayout;
    SizableRelativeLayout sizableContainer;

    public OldHeightLayout(Context context, ViewGroup parent, NativeAd ad, NativeAdViewAttributes attributes, int height) {
        super(context, parent, ad, attributes);

        requestedHeight = height;

        // Order matters here. buildContentLayout replaces the params set by applyLayoutParams, so
        // the final height comes from requestedHeight. contentLayout must exist before any add
        // method runs, because each one appends to it.
        applyLayoutParams();
        buildContentLayout();

        // different content depending on the requested height

        switch (requestedHeight){
            // For 300 the column is 180 dp of media plus a 120 dp icon row, 300 dp in all.
            case 300: // Standard
                addMediaView();
                break;
            // For 400 the column is an 80 dp subtitle row, 180 dp of media and a 110 dp icon row,
            // 370 dp in total.
            case 400: // non-standard height
                addSubtitleAndDescription();
                addMediaView();
                break;
        }
        // Runs for every height. For 100 or 120 this row is the only content, and any height not
        // listed in getContainerHeight gets a 0 dp row.
        addIconAndCta();
        // Added last, so the badge is drawn over the content rows.
        addAdChoicesView(this);
    }

    private void applyLayoutParams() {
        this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(layoutHeight * displayMetrics.density)));
        this.setBackgroundColor(attributes.getBackgroundColor());
    }

    private void buildContentLayout() {
        // Overrides the 300 dp height from applyLayoutParams; a 400 request at density 2.0 gives
        // 800 px.
        this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(requestedHeight * displayMetrics.density)));
        // create a central container for the content

        sizableContainer = new SizableRelativeLayout(context);
        // Width bounds of 280 and 375 dp, converted to pixels; the CENTER_IN_PARENT rule below
        // keeps the column in the middle of this layout.
        sizableContainer.setMinWidth(Math.round(280 *displayMetrics.density));
        sizableContainer.setMaxWidth(Math.round(375 *displayMetrics.density));

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        sizableContainer.setLayoutParams(relativeLayoutParams);
        this.addView(sizableContainer);

        // and then add the content to it.
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sizableContainer.addView(contentLayout);

    }

    private void addIconAndCta() {
        IconContentAndCtaContainer iconAndCta = new IconContentAndCtaContainer(getContext(), ad, attributes, isStandardHeight(requestedHeight), getContainerHeight(requestedHeight));
        iconAndCta.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(getContainerHeight(requestedHeight)*displayMetrics.density)));
        contentLayout.addView(iconAndCta);
        // Registers this whole layout with the ad and lists the icon and call-to-action views as
        // the clickable ones, so it must run after the container has created both.
        ad.registerViewForInteraction(this, Arrays.asList(iconAndCta.getIconView(), iconAndCta.getCallToActionView()));
    }

    private void addSubtitleAndDescription() {
        LinearLayout subtitleAndDescription = new SubtitleAndDescriptionContainer(getContext(), ad, attributes);
        subtitleAndDescription.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(80*displayMetrics.density)));
        contentLayout.addView(subtitleAndDescription);
    }

    private boolean isStandardHeight(int height) {
        // Heights 300 and 120 count as standard, while 100 and 400 do not; the result is handed to
        // IconContentAndCtaContainer.
        return height == 300 || height == 120;
    }

    /**
     * Returns the icon row height in dp. 120 and 100 return themselves, 300 gives 300 − 180 = 120,
     * 400 gives (400 − 180) / 2 = 110, and anything else gives 0. The parameter shadows the field
     * of the same name.
     */
    private int getContainerHeight(int requestedHeight) {
        switch (requestedHeight){
            case 120:
            case 100:
                return requestedHeight;
            case 300:
                return requestedHeight - mediaHeight;
            case 400:
                return (requestedHeight - mediaHeight)/2;
            default:
                return 0;
        }

    }

    private void addMediaView() {
        // set up the layout
        RelativeLayout mediaViewContainer = new RelativeLayout(getContext());
        mediaViewContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(mediaHeight*displayMetrics.density)));
        mediaViewContainer.setBackgroundColor(attributes.getBackgroundColor());
        MediaView mediaView = new MediaView(getContext());
        mediaViewContainer.addView(mediaView);
        // add the view
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(mediaHeight*displayMetrics.density));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mediaView.setLayoutParams(layoutParams);
        mediaView.setAutoplay(attributes.getAutoplay());
        mediaView.setNativeAd(ad);

        contentLayout.addView(mediaViewContainer);
    }

    private void addAdChoicesView(ViewGroup parent) {
        AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
        // The cast relies on the badge arriving with RelativeLayout params already set, since this
        // reads and edits them in place.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adChoicesView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(Math.round(4 * displayMetrics.density), 0, 0, Math.round(4 * displayMetrics.density));
        adChoicesView.setBackgroundColor(Color.BLACK);
        adChoicesView.setAlpha(0.5f);
        parent.addView(adChoicesView);
    }
}
