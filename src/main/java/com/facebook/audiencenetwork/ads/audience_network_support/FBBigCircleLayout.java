/*
 * Builds a fixed-size tile with a rounded ad icon and a single-line title underneath, centered
 * horizontally in its parent and styled by optional JSON keys. The constructor sets color and size
 * defaults, and initFields applies fixed dp dimensions and JSON overrides. The tile is then sized,
 * and the icon and the title container are added in that order. Dimensions stay in dp and are
 * multiplied by display density only when layout params are built. Clicking the tile opens a
 * NativeAdDialog.
 */
package com.facebook.audiencenetwork.ads.audience_network_support;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.audiencenetwork.ads.audience_network_support.internal.view.RoundedImageView;

import org.json.JSONObject;

public class FBBigCircleLayout extends BaseLayout{

    //Title
    private String titleColor;
    private int titleTextSize;
    private int titleTop;
    private int titleWidth;
    private int titleHeight;
    private RelativeLayout titleContainer;

    //Layout
    private int layoutWidth;
    private int layoutHeight;
    private String backgroundColor;

    //Circle
    private int circleSize;

    //Icon
    private int iconWidth;
    private int iconHeight;

    public FBBigCircleLayout(Context context, ViewGroup parentGroup, NativeAd nativeAd, JSONObject jsonParams){

        super(context, parentGroup, nativeAd, jsonParams);

        this.titleColor = "#FFFFFF";
        this.titleTextSize = 14;
        // An empty string means no background color, and applyLayoutParams skips
        // setBackgroundColor for it.
        this.backgroundColor = ""; // default to no background color  

        initFields();

        applyLayoutParams();

        addIcon(this);

        addTitle(this);
    }


    /**
     * Sets the fixed geometry first, because layoutWidth and layoutHeight are derived from
     * titleWidth, titleTop and titleHeight, then applies JSON overrides. A key that is present but
     * not numeric yields 0 from optInt.
     */
    private void initFields(){

        this.circleSize = 75;

        this.titleTop =  75;
        this.iconWidth = 75;
        this.iconHeight = 75;
        this.titleWidth = 160;
        this.titleHeight = 40;
        this.layoutWidth = this.titleWidth;
        // The title starts where the 75 dp icon ends, so the tile is 160 dp wide and 75 + 40 = 115
        // dp tall. The JSON icon overrides do not change this.
        this.layoutHeight = this.titleTop + this.titleHeight;

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // viewAttributes comes from the JSON constructor of BaseLayout, which leaves it
                // null.
                NativeAdDialog nad = new NativeAdDialog(context, nativeAd, viewAttributes);
                nad.show2();
            }
        });

        if(this.jsonParams!=null && this.jsonParams.has("title_size")){
            this.titleTextSize = jsonParams.optInt("title_size");
        }
        if(this.jsonParams!=null && this.jsonParams.has("icon_width")){
            this.iconWidth = jsonParams.optInt("icon_width");
        }
        if(this.jsonParams!=null && this.jsonParams.has("icon_height")){
            this.iconHeight = jsonParams.optInt("icon_height");
        }
        if(this.jsonParams!=null && this.jsonParams.has("background_color")){
            this.backgroundColor = jsonParams.optString("background_color");
        }
        if(this.jsonParams!=null && this.jsonParams.has("title_color")){
            this.titleColor = jsonParams.optString("title_color");
        }

    }

    /**
     * Converts the dp size to pixels; at density 2.0 the tile is 320 by 230 pixels.
     */
    private void applyLayoutParams(){

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                Math.round(this.layoutWidth * this.displayMetrics.density),
                Math.round(this.layoutHeight * this.displayMetrics.density)
        );

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        this.setLayoutParams(layoutParams);

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // background_color fails construction.
        if(!this.backgroundColor.isEmpty())
            this.setBackgroundColor(Color.parseColor(this.backgroundColor));

    }

    private void addIcon(ViewGroup parentGroup){

        // The corner radius is half the icon width, so a square icon renders as a circle.
        // iconWidth / 2 is integer division, so 75 gives 37 dp before scaling.
        RoundedImageView icon = new RoundedImageView(this.context,  Math.round((this.iconWidth / 2) * this.displayMetrics.density));

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                Math.round(this.iconWidth * this.displayMetrics.density),
                Math.round(this.iconHeight * this.displayMetrics.density)
        );

        // Equal left and right margins center the icon: (160 - 75) / 2 = 42 dp per side with
        // integer division.
        iconParams.setMargins(Math.round(((this.layoutWidth - this.iconWidth) / 2) * this.displayMetrics.density), 0,
                Math.round(((this.layoutWidth - this.iconWidth) / 2) * this.displayMetrics.density), 0);

        icon.setLayoutParams(iconParams);

        // The bundled stock_resource drawable is used only when stock_image is true and
        // stock_resource is present. Every other case downloads the ad's own icon.
        if(this.jsonParams!=null && this.jsonParams.has("stock_image")) {
            if (this.jsonParams.optBoolean("stock_image")) {
                if (this.jsonParams.has("stock_resource")) {
                    int iconDefaultResId = this.jsonParams.optInt("stock_resource");
                    icon.setBackgroundResource(iconDefaultResId);
                } else {
                    NativeAd.downloadAndDisplayImage(this.nativeAd.getAdIcon(), icon);
                }
            } else {
                NativeAd.downloadAndDisplayImage(this.nativeAd.getAdIcon(), icon);
            }
        } else {
            NativeAd.downloadAndDisplayImage(this.nativeAd.getAdIcon(), icon);
        }

        parentGroup.addView(icon);

    }

    private void addTitle(ViewGroup parentGroup){

        this.titleContainer = new RelativeLayout(this.context);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                Math.round(this.titleWidth * this.displayMetrics.density),
                Math.round(this.titleHeight * this.displayMetrics.density)
        );

        // A top margin of titleTop pushes the title container below the icon.
        titleParams.setMargins(0, Math.round(this.titleTop * this.displayMetrics.density), 0, 0);
        this.titleContainer.setLayoutParams(titleParams);

        parentGroup.addView(this.titleContainer);

        TextView title = new TextView(this.getContext());
        title.setTextSize(this.titleTextSize);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setSingleLine(true);
        title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        // With stock_image true the title shows fixed text instead of the ad title.
        if(this.jsonParams!=null && this.jsonParams.has("stock_image")){
            if(this.jsonParams.optBoolean("stock_image")){
                title.setText("Pick of the Day");
            } else {
                title.setText(this.nativeAd.getAdTitle());
            }
        } else {
            title.setText(this.nativeAd.getAdTitle());
        }

        // Also parseColor, so a bad title_color throws here.
        title.setTextColor(Color.parseColor(this.titleColor));

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                Math.round(this.layoutWidth * this.displayMetrics.density),
                Math.round(this.layoutWidth * this.displayMetrics.density)
        );

        lparams.setMargins(0,0,0,0);

        title.setLayoutParams(lparams);

        this.titleContainer.addView(title);
    }

}
