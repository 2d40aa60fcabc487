/*
 * A RelativeLayout that serves as the ad's AdListener and ImpressionListener. When the ad loads,
 * it builds the layout chosen by layoutType, adds it as its own child and, for most types,
 * registers it with the ad; only then does it forward the callback to the optional listener.
 * Errors, clicks and impressions are forwarded unchanged. The two FB layouts with a demo option
 * read a JSON config instead of view attributes. When the config's demo flag is true, they show
 * two captioned variants stacked vertically and change the shared config between building them.
 */
package com.facebook.audiencenetwork.ads.audience_network_support;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdViewAttributes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a native ad in one of the predefined template layouts
 * once the ad has loaded.
 */
public class NativeAdTemplateView extends RelativeLayout implements AdListener, ImpressionListener {

    /**
     * Predefined ad layouts with their default width and height.
     */
    public enum LayoutType {
        /**
         * Each constant is (width, height); every width is MATCH_PARENT except PLAY_CARD's 120.
         * addLayoutForType passes the HEIGHT_ numbers as literals rather than reading these
         * fields.
         */
        HEIGHT_100(LayoutParams.MATCH_PARENT, 100),
        HEIGHT_120(LayoutParams.MATCH_PARENT, 120),
        HEIGHT_300(LayoutParams.MATCH_PARENT, 300),
        HEIGHT_400(LayoutParams.MATCH_PARENT, 400),
        WECHAT_80(LayoutParams.MATCH_PARENT, 80),
        WECHAT_250(LayoutParams.MATCH_PARENT, 250),
        WECHAT_350(LayoutParams.MATCH_PARENT, 320),
        PLAY_CARD(120, 180),
        LEFT_RIGHT(LayoutParams.MATCH_PARENT, 250),
        FB_HALF_FRAME(LayoutParams.MATCH_PARENT, 350),
        FB_BIG_CIRCLE(LayoutParams.MATCH_PARENT, 130),
        FB_MENU_BAR(LayoutParams.MATCH_PARENT, 60);

        private final int height;
        private final int width;

        /**
         * The arguments come in width-then-height order, while the fields are declared height
         * first.
         */
        LayoutType(int width, int height) {
            this.height = height;
            this.width = width;
        }
    }

    private Context context;

    protected NativeAdTemplateView() { super(null); }

    private AdListener adListener;
    private ImpressionListener impressionListener;


    /**
     * The listener is optional; while it is null, callbacks reach this view but go no further.
     */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setImpressionListener(ImpressionListener impressionListener) {
        this.impressionListener = impressionListener;
    }

    private NativeAd nativeAd;
    private NativeAdViewAttributes attributes;
    private JSONObject config;
    private LayoutType layoutType;

    @Override
    public void onError(Ad ad, AdError adError) {
        if (this.adListener == null) {
            return;
        }
        this.adListener.onError(ad, adError);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The layout is built before forwarding, so the listener's onAdLoaded sees the child
        // already added. It is built even when no listener is set.
        addLayoutForType();
        if (this.adListener == null) {
            return;
        }
        this.adListener.onAdLoaded(ad);
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (this.adListener == null) {
            return;
        }
        this.adListener.onAdClicked(ad);
    }

    private void addLayoutForType() {
        // layoutType must be set before onAdLoaded, because a switch on a null enum throws
        // NullPointerException. Every constant has a case, so default runs only for a constant
        // without one.
        switch(layoutType) {
            case LEFT_RIGHT:
                addLeftRightLayout(this);
                break;
            case WECHAT_80:
                addWeChat80Layout(this);
                break;
            case WECHAT_250:
                addWeChat250Layout(this);
                break;
            case WECHAT_350:
                addWeChat350Layout(this);
                break;
            case PLAY_CARD:
                addPlayCardLayout(this);
                break;
            case HEIGHT_100:
                // All four HEIGHT_ types share OldHeightLayout and differ only in the height
                // passed in.
                addOldHeightLayout(this, 100);
                break;
            case HEIGHT_120:
                addOldHeightLayout(this, 120);
                break;
            case HEIGHT_300:
                addOldHeightLayout(this, 300);
                break;
            case HEIGHT_400:
                addOldHeightLayout(this, 400);
                break;
            case FB_HALF_FRAME:
                addFBHalfFrameLayout(this);
                break;
            case FB_MENU_BAR:
                addFBMenuBarLayout(this);
                break;
            case FB_BIG_CIRCLE:
                addFBBigCircleLayout(this);
                break;
            default:
                addOldHeightLayout(this, 100);
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        if (this.impressionListener == null) {
            return;
        }
        this.impressionListener.onLoggingImpression(ad);

    }

    private void addLeftRightLayout(ViewGroup container) {
        // These WRAP_CONTENT params replace the fixed 320 x 200 dp params that LeftRightLayout
        // sets on itself, because they are applied after construction.
        LeftRightLayout leftRightLayout = new LeftRightLayout(getContext(), this, nativeAd, this.attributes);
        LayoutParams leftRightLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftRightLayout.setLayoutParams(leftRightLayoutParams);
        this.addView(leftRightLayout);
        // The whole card view is registered, not its individual children.
        nativeAd.registerViewForInteraction(leftRightLayout);
    }

    private void addPlayCardLayout(ViewGroup container)
    {
        PlayCardLayout playCardLayout = new PlayCardLayout(getContext(), this, nativeAd, this.attributes);
        LayoutParams playCardLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playCardLayout.setLayoutParams(playCardLayoutParams);
        this.addView(playCardLayout);
        nativeAd.registerViewForInteraction(playCardLayout);
    }

    private void addWeChat80Layout(ViewGroup container) {
        WeChat80Layout weChat80Layout = new WeChat80Layout(getContext(), this, nativeAd, this.attributes);
        // The WeChat layouts fill the width and wrap their height.
        LayoutParams weChat80LayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        weChat80Layout.setLayoutParams(weChat80LayoutParams);
        this.addView(weChat80Layout);
        nativeAd.registerViewForInteraction(weChat80Layout);
    }

    private void addWeChat250Layout(ViewGroup container) {
        WeChat250Layout weChat250Layout = new WeChat250Layout(getContext(), this, nativeAd, this.attributes);
        LayoutParams weChat250LayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        weChat250Layout.setLayoutParams(weChat250LayoutParams);
        this.addView(weChat250Layout);
        nativeAd.registerViewForInteraction(weChat250Layout);
    }

    private void addWeChat350Layout(ViewGroup container) {
        WeChat350Layout weChat350Layout = new WeChat350Layout(getContext(), this, nativeAd, this.attributes);
        LayoutParams weChat350LayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        weChat350Layout.setLayoutParams(weChat350LayoutParams);
        this.addView(weChat350Layout);
        nativeAd.registerViewForInteraction(weChat350Layout);
    }

    private void addOldHeightLayout(ViewGroup container, int height) {
        OldHeightLayout mainLayout = new OldHeightLayout(
                getContext(), this, nativeAd, attributes, height);
        LayoutParams rootViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(rootViewParams);
        this.addView(mainLayout);
        nativeAd.registerViewForInteraction(mainLayout);
    }

    private void addFBHalfFrameLayout(ViewGroup container) {
        // The FB layouts receive the JSON config rather than the view attributes.
        FBHalfFrameLayout frame = new FBHalfFrameLayout(getContext(), this, nativeAd, this.config);
        LayoutParams weChat80LayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        frame.setLayoutParams(weChat80LayoutParams);
        this.addView(frame);
        nativeAd.registerViewForInteraction(frame);
    }

    private void addFBBigCircleLayout(ViewGroup container) {
        FBBigCircleLayout circle = new FBBigCircleLayout(getContext(), this, nativeAd, this.config);
        LayoutParams fbBigCircleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        circle.setLayoutParams(fbBigCircleLayoutParams);
        // The demo branch runs only when config exists, contains demo, and optBoolean reads it as
        // true.
        if (this.config != null
                && this.config.has("demo")
                && this.config.optBoolean("demo")) {
            // These keys are removed after the first layout is constructed and before the second.
            // The config field is shared, so the keys stay removed for any later layout built from
            // it.
            this.config.remove("stock_image");
            this.config.remove("stock_resource");
            FBBigCircleLayout circle2 = new FBBigCircleLayout(getContext(), this, nativeAd, this.config);
            circle2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            TextView text1 =  new TextView(getContext());
            text1.setText("Option 1: normal icon");
            text1.setTextSize(16);
            LayoutParams textViewParam =
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            text1.setLayoutParams(textViewParam);
            // The caption padding is 30 raw pixels, not dp.
            text1.setPadding(0, 30, 0, 30);

            TextView text2 =  new TextView(getContext());
            text2.setText("Option 2: icon with ad preview");
            text2.setTextSize(16);
            LayoutParams textView2Param =
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            text2.setLayoutParams(textView2Param);
            text2.setPadding(0, 30, 0, 30);

            LinearLayout layout = new LinearLayout(getContext());
            LayoutParams layoutParams =
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // These margins are 20 raw pixels on each side.
            layoutParams.setMargins(20, 0, 20, 0);
            layout.setLayoutParams(layoutParams);
            layout.setOrientation(LinearLayout.VERTICAL);
            // The vertical order is caption, first layout, caption, second layout.
            layout.addView(text1);
            layout.addView(circle);
            layout.addView(text2);
            layout.addView(circle2);
            this.addView(layout);
        } else {
            this.addView(circle);
        }
    }

    private void addFBMenuBarLayout(ViewGroup container) {
        // This uses getContext(), like the other layouts.
        FBMenuBarLayout layout = new FBMenuBarLayout(getContext(), this, nativeAd, this.config);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        if (this.config != null
                && this.config.has("demo")
                && this.config.optBoolean("demo")) {
            // put is declared to throw the checked JSONException. The catch only prints it, so the
            // second layout is still built with whatever changes were applied.
            try {
                this.config.remove("stock_image");
                this.config.put("background_image", false);
                this.config.put("background_color", "#21a7b2");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The second variant is built after the config changes, and the first before them.
            FBMenuBarLayout layout2 = new FBMenuBarLayout(getContext(), this, nativeAd, this.config);
            layout2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            TextView text1 =  new TextView(getContext());
            text1.setText("Option 1: normal icon");
            text1.setTextSize(16);
            LayoutParams textViewParam =
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            text1.setLayoutParams(textViewParam);
            text1.setPadding(0, 30, 0, 30);

            TextView text2 =  new TextView(getContext());
            text2.setText("Option 2: icon with ad preview");
            text2.setTextSize(16);
            LayoutParams textView2Param =
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            text2.setLayoutParams(textView2Param);
            text2.setPadding(0, 30, 0, 30);

            LinearLayout layoutBox = new LinearLayout(getContext());
            LayoutParams layoutBoxParams =
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutBoxParams.setMargins(20, 0, 20, 0);
            layoutBox.setLayoutParams(layoutBoxParams);
            layoutBox.setOrientation(LinearLayout.VERTICAL);
            layoutBox.addView(text1);
            layoutBox.addView(layout);
            layoutBox.addView(text2);
            layoutBox.addView(layout2);
            this.addView(layoutBox);
        } else {
            // Outside demo mode, only the single layout is added.
            this.addView(layout);
        }
    }

}
