/*
 * Builds a screen-wide ad card with a media area on top and a colored content bar below it holding
 * the title, subtitle and a call-to-action button. A rounded icon straddles the seam between the
 * two, and an AdChoices badge sits in the top-right corner. initFields derives dp sizes from the
 * screen width and applies JSON color and image_height overrides, and applyLayoutParams sizes the
 * card. The add methods then place children from those fields. Most children are positioned by
 * absolute offsets (margins, setX and setY), so every offset depends on imageHeight, contentHeight
 * and iconWidth staying consistent.
 */
package com.facebook.audiencenetwork.ads.audience_network_support;

import android.content.Context;
import android.graphics.Color;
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
import com.facebook.audiencenetwork.ads.audience_network_support.internal.view.RoundedImageView;

import org.json.JSONObject;

public class FBHalfFrameLayout extends BaseLayout{

    //Graphics Layout
    private int mediaWidth;
    private int imageHeight;

    //Button
    private TextView callToActionView;

    //Middle Bar
    private int contentWidth;
    private int contentHeight;
    private String contentColor;
    private RelativeLayout contentContainer;

    //Title
    private String titleColor;
    private String subtitleColor;

    //Icon
    private int iconWidth;
    private int iconHeight;

    //Main Layout
    private int layoutWidth;
    private int layoutHeight;

    //Reserved width and horizontal offset
    private int reservedWidth;
    private int offsetX;

    public FBHalfFrameLayout(Context context, ViewGroup parentGroup, NativeAd nativeAd, JSONObject jsonParams){

        super(context, parentGroup, nativeAd, jsonParams);

        this.contentColor = "#47aab1";
        this.titleColor = "#FFFFFF";
        this.subtitleColor = "#FFFFFF";

        initFields();

        applyLayoutParams();

        addMedia(this);

        addContentBar(this);

        // Added after the media and the bar so it draws over both where they meet.
        addIcon(this);

        addCallToAction(this);

        addAdChoices(this);

    }

    private void initFields(){

        // Screen width in dp: at 1080 pixels and density 3.0 this is 360.
        this.mediaWidth = Math.round((this.displayMetrics.widthPixels / this.displayMetrics.density));
        // The media keeps a 1.8:1 width-to-height ratio: 1080 / 1.8 = 600 pixels, divided by 3.0
        // gives 200 dp.
        this.imageHeight = Math.round((this.displayMetrics.widthPixels / 1.8f)/this.displayMetrics.density);
        this.contentWidth = Math.round((this.displayMetrics.widthPixels / this.displayMetrics.density));
        this.contentHeight = 70;
        this.iconWidth = 70;
        this.iconHeight = 70;

        this.layoutWidth = Math.round((this.displayMetrics.widthPixels/ this.displayMetrics.density));
        // This is recomputed when "image_height" is given, so that override also sets the total
        // layout height.
        this.layoutHeight = this.imageHeight + this.contentHeight;

        this.reservedWidth = 70;
        this.offsetX = 0;

        if(this.jsonParams!=null && this.jsonParams.has("content_color")){
            this.contentColor = jsonParams.optString("content_color");
        }
        // title_color also sets the subtitle color, so it is applied before subtitle_color, which
        // may then override only the subtitle.
        if(this.jsonParams!=null && this.jsonParams.has("title_color")){
            this.titleColor = jsonParams.optString("title_color");
            this.subtitleColor = this.titleColor;
        }
        if(this.jsonParams!=null && this.jsonParams.has("subtitle_color")){
            this.subtitleColor = jsonParams.optString("subtitle_color");
        }
        // The image_height override is in dp. A present but non-numeric value gives 0 and
        // collapses the media area.
        if(this.jsonParams!=null && this.jsonParams.has("image_height")){
            this.imageHeight = this.jsonParams.optInt("image_height");
            this.layoutHeight = this.imageHeight + this.contentHeight;
        }

    }

    private void applyLayoutParams(){

        // With the 1080-pixel example the card is 360 by 270 dp, that is 1080 by 810 pixels.
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
                Math.round(this.layoutWidth * this.displayMetrics.density),
                Math.round(this.layoutHeight  * this.displayMetrics.density)
        );
        this.setLayoutParams(lparams);
        this.setBackgroundColor(Color.parseColor("#ffffff"));

    }

    /**
     * The MediaView has the same size as its container and is centered in it. setNativeAd binds it
     * to the ad's media.
     */
    private void addMedia(ViewGroup parentGroup) {

        RelativeLayout mediaContainer = new RelativeLayout(this.context);

        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                Math.round(this.mediaWidth * this.displayMetrics.density),
                Math.round(this.imageHeight  * this.displayMetrics.density)
        );
        mediaContainer.setLayoutParams(containerParams);

        MediaView mediaView = new MediaView(this.getContext());

        mediaContainer.addView(mediaView);

        RelativeLayout.LayoutParams mediaViewLayoutParams = new RelativeLayout.LayoutParams(
                Math.round(this.mediaWidth * this.displayMetrics.density),
                Math.round(this.imageHeight * this.displayMetrics.density)
        );

        mediaViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
                RelativeLayout.TRUE);

        mediaView.setLayoutParams(mediaViewLayoutParams);

        mediaView.setNativeAd(this.nativeAd);

        parentGroup.addView(mediaContainer);

    }

    private void addContentBar(ViewGroup parentGroup){

        this.contentContainer = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
                Math.round(this.contentWidth * this.displayMetrics.density),
                Math.round(this.contentHeight  * this.displayMetrics.density)
        );
        // A top margin equal to imageHeight places the bar directly under the media.
        lparams.setMargins(0, Math.round(this.imageHeight  * this.displayMetrics.density), 0, 0);
        this.contentContainer.setLayoutParams(lparams);
        this.contentContainer.setBackgroundColor(Color.parseColor(this.contentColor));
        parentGroup.addView(this.contentContainer);

        addTitleAndSubtitle(parentGroup);

    }

    private void addTitleAndSubtitle(ViewGroup parentGroup){

        TextView title = new TextView(this.context);
        title.setTextSize(20);
        title.setText(this.nativeAd.getAdTitle());
        title.setTextColor(Color.parseColor(this.titleColor));
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);

        // The text width leaves room for the icon, the 70 dp reserved width and a 10 dp gap: 360 -
        // 70 - 70 - 10 = 210 dp in the example. Each line gets half of the 70 dp bar height.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                Math.round(((this.contentWidth - this.iconWidth - this.reservedWidth - 10) * this.displayMetrics.density)),
                Math.round((this.contentHeight / 2) * this.displayMetrics.density)
        );
        titleParams.setMargins(Math.round(((this.iconWidth + 10) * this.displayMetrics.density)), 0, 0, 0);
        title.setLayoutParams(titleParams);

        // setX and setY fix the visual position, so the title sits 80 dp from the left at the top
        // of the bar. The subtitle below uses the same x and starts 35 dp lower.
        title.setX(Math.round(((this.iconWidth + 10) * this.displayMetrics.density)));
        title.setY(Math.round(((this.imageHeight) * this.displayMetrics.density)));

        parentGroup.addView(title);

        TextView subtitle = new TextView(this.getContext());
        subtitle.setText(this.nativeAd.getAdSubtitle());
        subtitle.setEllipsize(TextUtils.TruncateAt.END);
        subtitle.setTextColor(Color.parseColor(this.subtitleColor));

        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
                Math.round(((this.contentWidth - this.iconWidth - this.reservedWidth - 10) * this.displayMetrics.density)),
                Math.round((this.contentHeight / 2) * this.displayMetrics.density)
        );
        subtitleParams.setMargins(Math.round(((this.iconWidth + 10) * this.displayMetrics.density)), Math.round((this.contentHeight / 2) * this.displayMetrics.density), 0, 0);
        subtitle.setLayoutParams(subtitleParams);

        subtitle.setX(Math.round(((this.iconWidth + 10) * this.displayMetrics.density)));

        subtitle.setY(Math.round(((this.imageHeight + (this.contentHeight / 2)) * this.displayMetrics.density)));

        parentGroup.addView(subtitle);

    }

    private void addIcon(ViewGroup parentGroup){

        RoundedImageView icon = new RoundedImageView(this.context, 20.f);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                Math.round(this.iconWidth  * this.displayMetrics.density),
                Math.round(this.iconHeight  * this.displayMetrics.density)
        );

        iconParams.setMargins(
                Math.round(5 * this.displayMetrics.density),
                Math.round(5 * this.displayMetrics.density),
                Math.round(5 * this.displayMetrics.density),
                Math.round(5 * this.displayMetrics.density)

        );
        icon.setLayoutParams(iconParams);

        NativeAd.downloadAndDisplayImage(this.nativeAd.getAdIcon(), icon);
        // Centers the icon on the seam, shifted up 5 dp: 200 - 35 - 5 = 160 dp. The 70 dp icon
        // therefore spans 160 to 230 dp, while the bar starts at 200.
        icon.setY(Math.round((this.imageHeight - (this.iconHeight / 2) - 5) * this.displayMetrics.density ));
        parentGroup.addView(icon);
    }

    private void addCallToAction(ViewGroup parentGroup){

        this.callToActionView = new TextView(this.getContext());
        // No bottom padding; gravity centers the text inside the fixed height.
        this.callToActionView.setPadding(Math.round(6*this.displayMetrics.density), Math.round(3*this.displayMetrics.density), Math.round(6*this.displayMetrics.density), 0);
        this.callToActionView.setText(this.nativeAd.getAdCallToAction());
        this.callToActionView.setTextColor(Color.WHITE);
        this.callToActionView.setTextSize(14);
        this.callToActionView.setMaxLines(2);
        this.callToActionView.setGravity(Gravity.CENTER);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.rgb(252, 90, 174));
        gradientDrawable.setCornerRadius(5 * this.displayMetrics.density);
        // The stroke width of 1 is in pixels, not dp.
        gradientDrawable.setStroke(1, Color.WHITE);
        this.callToActionView.setBackgroundDrawable(gradientDrawable);

        // Height contentHeight - 20 = 50 dp with a top margin of imageHeight + 10, leaving 10 dp
        // above and below the button inside the 70 dp bar.
        RelativeLayout.LayoutParams l2params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                Math.round((this.contentHeight - 20)  * this.displayMetrics.density)
        );
        // The left margin of contentWidth - iconWidth - 5 puts the button 285 dp from the left in
        // the example, with a 5 dp right margin.
        l2params.setMargins(
                Math.round((this.contentWidth - this.iconWidth - 5)  * this.displayMetrics.density),
                Math.round((this.imageHeight + 10)  * this.displayMetrics.density),
                Math.round((5  * this.displayMetrics.density)), 0
        );

        this.callToActionView.setLayoutParams(l2params);

        parentGroup.addView(this.callToActionView);

    }

    private void addAdChoices(ViewGroup parentGroup){

        AdChoicesView adChoicesView = new AdChoicesView(this.context, this.nativeAd, true);
        // Adds a right-align rule to the view's existing RelativeLayout params. With no vertical
        // rule the badge stays at the top, over the media.
        RelativeLayout.LayoutParams l2params = (RelativeLayout.LayoutParams)adChoicesView.getLayoutParams();
        l2params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        l2params.setMargins(Math.round((4  * this.displayMetrics.density)), 0, 0, Math.round((4  * this.displayMetrics.density)));

        // Half-transparent black behind the badge.
        adChoicesView.setBackgroundColor(Color.BLACK);
        adChoicesView.setAlpha(0.5f);

        parentGroup.addView(adChoicesView);

    }

}
