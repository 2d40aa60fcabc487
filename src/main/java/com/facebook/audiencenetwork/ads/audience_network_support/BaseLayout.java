/*
 * Base RelativeLayout for the ad layouts. It keeps the context, the ad, the parent group and the
 * screen display metrics in protected fields for subclasses to read. Each of the two constructors
 * takes one source of styling, either NativeAdViewAttributes or a JSON parameter object, and sets
 * the other to null. Code that uses these fields checks the one it needs for null.
 */
package com.facebook.audiencenetwork.ads.audience_network_support;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdViewAttributes;

import org.json.JSONObject;

public class BaseLayout extends RelativeLayout{
    protected Context context;
    protected NativeAd nativeAd;
    protected NativeAdViewAttributes viewAttributes;
    protected ViewGroup parentGroup;
    protected DisplayMetrics displayMetrics;
    protected JSONObject jsonParams;

    public BaseLayout(Context context, ViewGroup parentGroup, NativeAd nativeAd,  NativeAdViewAttributes viewAttributes) {
        super(context);
        this.context = context;
        // Stored once so subclasses can turn dp sizes into pixels by multiplying by density.
        this.displayMetrics = context.getResources().getDisplayMetrics();
        this.parentGroup = parentGroup;
        this.viewAttributes = viewAttributes;
        this.nativeAd = nativeAd;
        this.jsonParams = null;
    }

    public BaseLayout(Context context, ViewGroup parentGroup, NativeAd nativeAd, JSONObject jsonParams) {
        super(context);
        this.context = context;
        this.displayMetrics = context.getResources().getDisplayMetrics();
        this.parentGroup = parentGroup;
        this.jsonParams = jsonParams;
        this.nativeAd = nativeAd;
        this.viewAttributes = null;
    }
}
