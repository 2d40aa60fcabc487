/*
 * Lays out a 250 dp tall native ad view with absolute offsets. A 180 dp media strip sits at the
 * top, with a 35 dp content row and a 35 dp call-to-action row stacked beneath it on the left, and
 * a rounded 60 dp icon to their right. The constructor adds the media, content and call to action
 * before the icon and the ad choices badge, so those two are drawn over the rest. Horizontal sizes
 * come from the full display width, so the layout assumes it spans the screen.
 */
package com.facebook.audiencenetwork.ads.audience_network_support;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.audiencenetwork.ads.audience_network_support.internal.view.RoundedImageView;

public class WeChat250Layout extends BaseLayout {

    private int zeroOffset = 0;
    /**
     * 180 + 35 + 35 = 250, so the two rows exactly fill the space under the media.
     */
    private int layoutHeight = 250;
    private int contentTop = 180;
    private int iconSize = 70;

    public WeChat250Layout(Context context, ViewGroup parent,
                           NativeAd ad,
                           NativeAdViewAttributes attributes){
        super(context, parent, ad, attributes);


        applyLayoutParams();

        addMediaContainer(this);
        addContentContainer(this);
        addCallToAction(this);

        addIconImage(this);

        addAdChoicesView(this);


    }


    private void applyLayoutParams() {
        this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(layoutHeight * displayMetrics.density)));
        this.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    private void addMediaContainer(ViewGroup parent) {
        RelativeLayout mediaContainer = new RelativeLayout(context);
        // contentTop dp tall, so the media ends exactly where the rows below begin.
        mediaContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(contentTop * displayMetrics.density)));
        mediaContainer.setBackgroundColor(attributes.getBackgroundColor());
        MediaView mediaView = new MediaView(getContext());
        mediaContainer.addView(mediaView);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(contentTop*displayMetrics.density));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mediaView.setLayoutParams(layoutParams);

        mediaView.setAutoplay(attributes.getAutoplay());
        mediaView.setNativeAd(ad);
        parent.addView(mediaContainer);
    }

    private void addIconImage(ViewGroup parent) {
        iconImageView = new RoundedImageView(context);
        // The icon is iconSize − 10 = 60 dp square.
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(Math.round((iconSize - 10) * displayMetrics.density),  Math.round((iconSize - 10) * displayMetrics.density));
        iconLayoutParams.setMargins(Math.round(5 * displayMetrics.density),Math.round(5*displayMetrics.density),Math.round(5 * displayMetrics.density), Math.round(5 * displayMetrics.density));

        iconImageView.setLayoutParams(iconLayoutParams);
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), iconImageView);

        // setX and setY fix the icon's final position regardless of margins. The left edge is the
        // display width minus 70 dp, and the top is 180 dp. At 1080 px wide and density 3.0 that
        // is x = 870 px and y = 540 px, with the 180 px icon ending 30 px from the edge.
        iconImageView.setX(displayMetrics.widthPixels - iconSize * displayMetrics.density);
        iconImageView.setY(Math.round(contentTop * displayMetrics.density));
        parent.addView(iconImageView);

    }

    private void addContentContainer(ViewGroup parent) {
        contentContainer = new ContentContainer(context,ad,attributes);
        // The width is the display width minus 70 dp, the space to the left of the icon. The
        // height is iconSize / 2 = 35 dp, by integer division.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.round(displayMetrics.widthPixels - iconSize * displayMetrics.density), Math.round(iconSize/2 * displayMetrics.density));
        // A top margin of contentTop places the row directly under the media.
        lp.setMargins(Math.round(10 * displayMetrics.density), Math.round(contentTop * displayMetrics.density), Math.round(10 * displayMetrics.density),0);
        contentContainer.setLayoutParams(lp);
        parent.addView(contentContainer);
    }


    private void addCallToAction(ViewGroup parent) {

        callToActionView = new TextView(getContext());
        callToActionView.setPadding(Math.round(6 * displayMetrics.density), Math.round(3 * displayMetrics.density), Math.round(6 * displayMetrics.density), 0);
        callToActionView.setText(ad.getAdCallToAction());
        // The text uses the button color, and no background drawable is set on this view.
        callToActionView.setTextColor(attributes.getButtonColor());
        callToActionView.setTextSize(14);
        callToActionView.setTypeface(attributes.getTypeface(), Typeface.BOLD);
        callToActionView.setMaxLines(2);
        callToActionView.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams calltoactionParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Math.round(iconSize/2* displayMetrics.density));
        // A top margin of 180 + 35 = 215 dp puts the button directly under the content row, with a
        // height of 35 dp.
        calltoactionParams.setMargins(Math.round(10 * displayMetrics.density), Math.round((contentTop + iconSize/2) * displayMetrics.density), Math.round(10 * displayMetrics.density), 0);
        callToActionView.setLayoutParams(calltoactionParams);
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
     * These fields are set by the add methods during construction and are null before those calls.
     */
    private TextView callToActionView;
    private ContentContainer contentContainer;
    private ImageView iconImageView;
}
