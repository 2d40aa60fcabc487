/*
 * Builds a full-width horizontal bar with a rounded ad icon and a single-line title over an
 * optional lightened cover image, styled by JSON keys. The constructor sets the bar height and
 * spacing, and initFields derives widths from the screen and applies overrides. The background
 * image, icon and title are then added in that order, so later views draw on top. When stock_image
 * is true the bar shows a bundled drawable and fixed text and skips the cover image. Clicking the
 * bar opens a NativeAdDialog.
 */
package com.facebook.audiencenetwork.ads.audience_network_support;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.audiencenetwork.ads.audience_network_support.internal.view.RoundedImageView;

import org.json.JSONObject;

public class FBMenuBarLayout extends BaseLayout{

    //Title
    private int titleSize;
    private String titleColor;
    private int titleXOffset;

    //Layout
    private int menuWidth;
    private int menuHeight;
    private String backgroundColor;

    //Spacing
    private int textInset;
    private int iconSlotHeight;

    //Icon
    private int iconWidth;
    private int iconHeight;
    private int iconXOffset;

    //Menu Bar
    private int titleWidth;
    private int titleHeight;
    private ImageView iconView;
    private ImageView backgroundImageView;
    private boolean showBackgroundImage;

    public FBMenuBarLayout(Context context, ViewGroup parentGroup, NativeAd nativeAd, JSONObject jsonParams){

        super(context, parentGroup, nativeAd, jsonParams);

        // Starts at zero; initFields replaces it with the screen width.
        this.menuWidth = 0;
        this.menuHeight = 50;
        // textInset and iconSlotHeight are dp spacing values used to place the title container and
        // to center the icon.
        this.textInset = 30;
        this.iconSlotHeight = 30;

        this.titleWidth = 0;
        this.titleHeight = 50;

        initFields();

        applyLayoutParams();

        addBackgroundImage(this);

        addIcon(this);

        addTitle(this);

    }

    private void initFields(){

        // Screen width in dp, for example 360 at 1080 pixels and density 3.0. The title then gets
        // 360 - 30 - 10 = 320 dp.
        this.menuWidth = Math.round((this.displayMetrics.widthPixels / this.displayMetrics.density));
        this.titleWidth = this.menuWidth - this.textInset - 10;
        this.iconWidth = 30;
        this.iconHeight = 30;
        this.titleSize = 16;
        this.iconXOffset = 0;
        this.titleXOffset = 0;
        this.backgroundColor = "#FFFFFF";
        this.titleColor = "#202020";
        this.showBackgroundImage = true;

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // viewAttributes is null here, because this class uses the JSON constructor of
                // BaseLayout.
                NativeAdDialog nad = new NativeAdDialog(context, nativeAd, viewAttributes);
                nad.show2();
            }
        });

        if(this.jsonParams!=null && this.jsonParams.has("title_size")){
            this.titleSize = this.jsonParams.optInt("title_size");
        }

        if(this.jsonParams!=null && this.jsonParams.has("icon_width")){
            this.iconWidth = this.jsonParams.optInt("icon_width");
        }

        if(this.jsonParams!=null && this.jsonParams.has("icon_height")){
            this.iconHeight = this.jsonParams.optInt("icon_height");
        }

        if(this.jsonParams!=null && this.jsonParams.has("icon_x_offset")){
            this.iconXOffset = this.jsonParams.optInt("icon_x_offset");
        }

        if(this.jsonParams!=null && this.jsonParams.has("title_x_offset")){
            this.titleXOffset = this.jsonParams.optInt("title_x_offset");
        }

        if(this.jsonParams!=null && this.jsonParams.has("background_color")){
            this.backgroundColor = this.jsonParams.optString("background_color");
        }

        if(this.jsonParams!=null && this.jsonParams.has("title_color")){
            this.titleColor = this.jsonParams.optString("title_color");
        }

        // background_image false hides the cover image. optBoolean gives false for a value it
        // cannot read as a boolean.
        if(this.jsonParams!=null && this.jsonParams.has("background_image")){
            this.showBackgroundImage = this.jsonParams.optBoolean("background_image");
        }

    }

    private void applyLayoutParams(){

        // The width matches the parent, while the height is fixed at menuHeight dp.
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                Math.round(this.menuHeight * this.displayMetrics.density)
        );
        this.setLayoutParams(lparams);
        this.setBackgroundColor(Color.parseColor(this.backgroundColor));
    }

    private void addBackgroundImage(ViewGroup parentGroup){

        // A stock image replaces the cover image entirely, whatever background_image says.
        if(this.jsonParams!=null && this.jsonParams.has("stock_image")) {
            if(this.jsonParams.optBoolean("stock_image")){
                return;
            }
        }

        if(!this.showBackgroundImage){
            return;
        }

        this.backgroundImageView = new ImageView(this.context);

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                Math.round(this.menuWidth  * this.displayMetrics.density),
                Math.round(this.menuHeight  * this.displayMetrics.density)
        );

        imageParams.setMargins(0, 0, 0, 0);

        this.backgroundImageView.setLayoutParams(imageParams);

        NativeAd.downloadAndDisplayImage(this.nativeAd.getAdCoverImage(), this.backgroundImageView);

        // A white tint at alpha 200 of 255 lightens the cover behind the title. FIT_XY then
        // stretches the image to the bar size regardless of aspect ratio.
        this.backgroundImageView.setColorFilter(Color.argb(200, 255, 255, 255));

        this.backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        parentGroup.addView(this.backgroundImageView);

    }

    private void addIcon(ViewGroup parentGroup){

        // Corner radius of 20 dp, converted to pixels.
        this.iconView = new RoundedImageView(this.context, Math.round(20 * this.displayMetrics.density));

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                Math.round(this.iconWidth * this.displayMetrics.density),
                Math.round(this.iconHeight * this.displayMetrics.density)
        );

        iconParams.setMargins(0, 0, 0, 0);

        this.iconView.setLayoutParams(iconParams);

        if(this.jsonParams!=null && this.jsonParams.has("stock_image")){
            if(this.jsonParams.optBoolean("stock_image")){
                // optInt returns 0 when stock_resource is missing.
                int iconDefaultResId = this.jsonParams.optInt("stock_resource");
                this.iconView.setBackgroundResource(iconDefaultResId);
            } else {
                NativeAd.downloadAndDisplayImage(this.nativeAd.getAdIcon(), this.iconView);
            }
        } else {
            NativeAd.downloadAndDisplayImage(this.nativeAd.getAdIcon(), this.iconView);
        }

        // setX is not rounded, unlike setY. With the defaults the icon starts 5 dp from the left.
        this.iconView.setX(((this.iconXOffset + 5) * this.displayMetrics.density));
        // Centers a 30 dp slot in the 50 dp bar: (50 - 30) / 2 = 10 dp from the top. It uses
        // iconSlotHeight, so an icon_height override changes the icon's size but not this offset.
        this.iconView.setY(Math.round(((this.menuHeight - this.iconSlotHeight) / 2) * this.displayMetrics.density));

        parentGroup.addView(this.iconView);

    }

    private void addTitle(ViewGroup parentGroup){

        LinearLayout titleContainer = new LinearLayout(this.context);

        LinearLayout.LayoutParams titleContainerParams = new LinearLayout.LayoutParams(
                Math.round((this.titleWidth  * this.displayMetrics.density)),
                Math.round((this.titleHeight  * this.displayMetrics.density))
        );

        // The container starts textInset + 10 = 40 dp from the left.
        titleContainerParams.setMargins(Math.round((this.textInset + 10) * this.displayMetrics.density), 0, 0, 0);

        titleContainer.setLayoutParams(titleContainerParams);

        titleContainer.setBackgroundColor(Color.TRANSPARENT);

        parentGroup.addView(titleContainer);

        TextView title = new TextView(this.getContext());
        title.setTextSize(this.titleSize);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setSingleLine(true);
        title.setGravity(Gravity.CENTER_VERTICAL);

        // Stock mode shows fixed text instead of the ad title.
        if(this.jsonParams!=null && this.jsonParams.has("stock_image")){
            if(this.jsonParams.optBoolean("stock_image")){
                title.setText("Pick of the Day");
            } else {
                title.setText(this.nativeAd.getAdTitle());
            }
        } else {
            title.setText(this.nativeAd.getAdTitle());
        }

        title.setTextColor(Color.parseColor(this.titleColor));

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                Math.round((this.titleWidth * this.displayMetrics.density)),
                Math.round((this.titleHeight * this.displayMetrics.density))
        );

        lparams.setMargins(0,0,0,0);

        title.setLayoutParams(lparams);

        // Inside the container the title is shifted right by iconWidth + 10 + titleXOffset dp,
        // which is 40 dp with the defaults. The text therefore begins 80 dp from the bar's left
        // edge.
        title.setX((this.iconWidth + 10 + this.titleXOffset) * this.displayMetrics.density);

        titleContainer.addView(title);

    }

}
