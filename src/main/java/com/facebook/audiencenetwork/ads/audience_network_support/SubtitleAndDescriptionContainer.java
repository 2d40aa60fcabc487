/*
 * Wraps an ad's subtitle and body in a centered vertical text column, inset 15 dp on every side
 * within an outer LinearLayout. The subtitle is a single ellipsized line styled like a title, and
 * the body is capped at two lines, which keeps the content's height bounded.
 */
package com.facebook.audiencenetwork.ads.audience_network_support;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.audiencenetwork.ads.audience_network_support.internal.view.ViewStyler;

public class SubtitleAndDescriptionContainer extends LinearLayout {
    public SubtitleAndDescriptionContainer(Context context, NativeAd ad, NativeAdViewAttributes attributes) {
        super(context);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        LinearLayout textSection = new LinearLayout(context);

        textSection.setOrientation(LinearLayout.VERTICAL);
        textSection.setGravity(Gravity.CENTER);
        textSection.setVerticalGravity(Gravity.CENTER_VERTICAL);
        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 15 dp on all four sides; inside the 80 dp row that OldHeightLayout gives this view, that
        // leaves 50 dp for the text.
        params.setMargins(Math.round(15 * displayMetrics.density), Math.round(15 * displayMetrics.density), Math.round(15 * displayMetrics.density), Math.round(15 * displayMetrics.density));
        textSection.setLayoutParams(params);

        addView(textSection);


        TextView subTitle = new TextView(getContext());
        subTitle.setText(ad.getAdSubtitle());
        ViewStyler.styleTitle(subTitle, attributes);
        subTitle.setEllipsize(TextUtils.TruncateAt.END);
        subTitle.setSingleLine(true);
        textSection.addView(subTitle);

        TextView desc = new TextView(getContext());
        desc.setText(ad.getAdBody());
        ViewStyler.styleBody(desc, attributes);
        desc.setEllipsize(TextUtils.TruncateAt.END);
        // At most two lines, ellipsized at the end.
        desc.setMaxLines(2);
        textSection.addView(desc);
    }
}
