/*
 * Lays out a 300 dp tall native ad view from top to bottom with fixed offsets: a 50 dp content
 * row, a 180 dp media strip starting at 50 dp, then at 240 dp a body text block on the left and a
 * 60 dp square call-to-action button on the right. Widths come from the full display width, so the
 * layout assumes it spans the screen. The content container must be added before the body text,
 * because addBodyText reads the container's layout params. The ad choices badge is added last, so
 * it is drawn over the rest.
 */
package com.facebook.audiencenetwork.ads.audience_network_support;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.audiencenetwork.ads.audience_network_support.internal.view.ViewStyler;

public class WeChat350Layout extends BaseLayout {


    private int zeroOffset = 0;
    private int layoutHeight = 300;
    private int contentTop = 50;
    /**
     * The body and button start at contentTop + mediaHeight + 10 = 240 dp.
     */
    private int mediaHeight = 180;
    private int iconSize = 70;

    public WeChat350Layout(Context context, ViewGroup parent,
                           NativeAd ad,
                           NativeAdViewAttributes attributes){
        super(context, parent, ad, attributes);


        applyLayoutParams();

        addContentContainer(this);
        addMediaContainer(this);

        addBodyText(this);
        addCallToAction(this);
        addAdChoicesView(this);


    }


    private void applyLayoutParams() {
        this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(layoutHeight * displayMetrics.density)));
        this.setBackgroundColor(Color.parseColor("#ffffff"));
    }


    private void addContentContainer(ViewGroup parent) {
        contentContainer = new ContentContainer(context,ad,attributes);
        // Full width and 50 dp tall at the top, with a 10 dp left inset.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(contentTop * displayMetrics.density));
        lp.setMargins(Math.round(10 * displayMetrics.density), 0, 0,0);
        contentContainer.setLayoutParams(lp);
        parent.addView(contentContainer);
    }

    private void addMediaContainer(ViewGroup parent) {
        RelativeLayout mediaContainer = new RelativeLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(mediaHeight * displayMetrics.density));
        lp.setMargins(0, Math.round(contentTop * displayMetrics.density), 0,0);

        mediaContainer.setLayoutParams(lp);
        mediaContainer.setBackgroundColor(attributes.getBackgroundColor());
        mediaContainer.setX(0);
        // Both the top margin and setY place the strip at 50 dp; setY fixes the final position
        // however the margin is applied.
        mediaContainer.setY(Math.round(contentTop * displayMetrics.density));
        MediaView mediaView = new MediaView(getContext());
        // The media view gets no params here, so it takes the defaults from the container's
        // addView.
        mediaContainer.addView(mediaView);

        mediaView.setAutoplay(attributes.getAutoplay());
        mediaView.setNativeAd(ad);
        parent.addView(mediaContainer);
    }


    private void addBodyText(ViewGroup parent) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();

        TextView body = new TextView(getContext());
        body.setText(ad.getAdBody());
        ViewStyler.styleBody(body, attributes);

        // The width leaves iconSize + 20 = 90 dp for the button and gaps. Starting 10 dp from the
        // left, the body ends 80 dp before the screen edge, 10 dp short of the button. The height
        // is 70 dp.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(displayMetrics.widthPixels - (iconSize + 20)  * displayMetrics.density), Math.round(iconSize * displayMetrics.density));
        int top = Math.round((contentTop + mediaHeight + 10) * displayMetrics.density);
        int left = Math.round(10 * displayMetrics.density);
        params.setMargins(left, top,0, 0);
        body.setLayoutParams(params);
        // Set after styleBody, so 14 sp replaces any size the styler applied.
        body.setTextSize(14);
        parent.addView(body);

    }

    private void addCallToAction(ViewGroup parent) {

        callToActionView = new TextView(getContext());
        callToActionView.setPadding(Math.round(6 * displayMetrics.density), Math.round(3 * displayMetrics.density), Math.round(6 * displayMetrics.density), 0);
        callToActionView.setText(ad.getAdCallToAction());
        callToActionView.setTextColor(attributes.getButtonTextColor());
        callToActionView.setTextSize(14);
        callToActionView.setTypeface(attributes.getTypeface(), Typeface.BOLD);
        callToActionView.setMaxLines(2);
        callToActionView.setGravity(Gravity.CENTER);
        GradientDrawable buttonDrawable = new GradientDrawable();
        buttonDrawable.setColor(attributes.getButtonColor());
        buttonDrawable.setCornerRadius(displayMetrics.density * 5);
        buttonDrawable.setStroke(1,attributes.getButtonBorderColor());
        callToActionView.setBackgroundDrawable(buttonDrawable);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Math.round((iconSize - 10)  * displayMetrics.density), Math.round((iconSize - 10)  * displayMetrics.density));
        // The button is 60 dp square, with its left edge at the display width minus 70 dp, so it
        // ends 10 dp from the edge. At 1080 px and density 3.0 it spans 870 to 1050 px, with its
        // top at 240 dp like the body.
        layoutParams.setMargins(Math.round(displayMetrics.widthPixels - iconSize * displayMetrics.density), Math.round((contentTop + mediaHeight + 10) * displayMetrics.density),0,0);

        callToActionView.setLayoutParams(layoutParams);
        parent.addView(callToActionView);

    }


    private void addAdChoicesView(ViewGroup parent) {
        AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adChoicesView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(Math.round(4 * displayMetrics.density), 0, 0, Math.round(4 * displayMetrics.density));
        adChoicesView.setBackgroundColor(Color.BLACK);
        adChoicesView.setAlpha(0.5f);
        parent.addView(adChoicesView);
    }
    /**
     * Both are assigned during construction; addBodyText relies on contentContainer being set
     * already.
     */
    private TextView callToActionView;
    private ContentContainer contentContainer;
}
