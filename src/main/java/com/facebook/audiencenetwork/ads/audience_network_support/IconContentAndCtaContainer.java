/*
 * Lays out an ad as a row of icon, title-and-body column and call-to-action button, with an
 * optional full-width description line beneath, all inside a 15 dp margin. The outer container
 * splits height by weights: 3 for the row and 1 for the description. computeIconSize sizes the
 * square icon to match the row's share. After each measure pass, onMeasure checks how much of the
 * title the ContentContainer could lay out. If too little fits, it removes the icon and measures
 * again. Button colors, border and typeface come from NativeAdViewAttributes.
 */
package com.facebook.audiencenetwork.ads.audience_network_support;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.audiencenetwork.ads.audience_network_support.internal.view.RoundedImageView;
import com.facebook.audiencenetwork.ads.audience_network_support.internal.view.SingleLineTextView;
import com.facebook.audiencenetwork.ads.audience_network_support.internal.view.ViewStyler;

public class IconContentAndCtaContainer extends LinearLayout {
    private ImageView iconView;
    private TextView callToActionView;
    private LinearLayout textRow;
    private ContentContainer contentContainer;

    public IconContentAndCtaContainer(Context context, NativeAd ad, NativeAdViewAttributes nativeAdViewAttributes, boolean twoLineDescription, int currentWidthDp) {
        super(context);
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        setVerticalGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.VERTICAL);
        final LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams containerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 15 dp on every side; computeIconSize subtracts the top and bottom pair as 30.
        containerLayoutParams.setMargins(Math.round(15 * displayMetrics.density), Math.round(15 * displayMetrics.density), Math.round(15 * displayMetrics.density), Math.round(15 * displayMetrics.density));
        container.setLayoutParams(containerLayoutParams);
        this.addView(container);

        this.textRow = new LinearLayout(getContext());
        // Zero height with weight 3 gives the row three quarters of the container when the
        // description (weight 1) is present, and all of it otherwise.
        LayoutParams textRowParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        textRow.setOrientation(LinearLayout.HORIZONTAL);
        textRow.setGravity(Gravity.CENTER_VERTICAL);
        textRowParams.weight = 3.0f;
        textRow.setLayoutParams(textRowParams);
        container.addView(textRow);

        this.iconView = new RoundedImageView(getContext());
        // computeIconSize is called twice with the same arguments, giving a square icon.
        LayoutParams iconParams = new LayoutParams(Math.round(displayMetrics.density * computeIconSize(twoLineDescription, currentWidthDp)), Math.round(computeIconSize(twoLineDescription, currentWidthDp) * displayMetrics.density));
        iconParams.setMargins(0, 0, Math.round(15 * displayMetrics.density), 0);
        iconView.setLayoutParams(iconParams);
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), iconView);
        textRow.addView(iconView);

        LinearLayout contentAndCta = new LinearLayout(getContext());
        contentAndCta.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentAndCta.setOrientation(LinearLayout.HORIZONTAL);
        contentAndCta.setGravity(Gravity.CENTER_VERTICAL);

        textRow.addView(contentAndCta);

        this.contentContainer = new ContentContainer(getContext(), ad, nativeAdViewAttributes);
        LayoutParams contentContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        contentContainerParams.setMargins(0, 0, Math.round(15 * displayMetrics.density), 0);
        // Content weight 0.5 against the button's 0.25 splits leftover row width 2:1 between the
        // text and the button.
        contentContainerParams.weight = 0.5f;
        contentContainer.setLayoutParams(contentContainerParams);
        contentAndCta.addView(contentContainer);

        this.callToActionView = new TextView(getContext());
        callToActionView.setPadding(Math.round(6 * displayMetrics.density), Math.round(6 * displayMetrics.density), Math.round(6 * displayMetrics.density), Math.round(6 * displayMetrics.density));
        callToActionView.setText(ad.getAdCallToAction());
        callToActionView.setTextColor(nativeAdViewAttributes.getButtonTextColor());
        callToActionView.setTextSize(14);
        callToActionView.setTypeface(nativeAdViewAttributes.getTypeface(), Typeface.BOLD);
        callToActionView.setMaxLines(2);
        callToActionView.setEllipsize(TextUtils.TruncateAt.END);
        callToActionView.setGravity(Gravity.CENTER);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(nativeAdViewAttributes.getButtonColor());
        // Corner radius of 5 dp; the stroke width of 1 is in pixels.
        gradientDrawable.setCornerRadius(5 * displayMetrics.density);
        gradientDrawable.setStroke(1, nativeAdViewAttributes.getButtonBorderColor());
        callToActionView.setBackgroundDrawable(gradientDrawable);

        LayoutParams secondCallToactionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        secondCallToactionParams.weight = 0.25f;
        callToActionView.setLayoutParams(secondCallToactionParams);
        contentAndCta.addView(callToActionView);
        // Only the two-line variant adds the description, matching the extra weight that
        // computeIconSize counts.
        if (twoLineDescription) {
            SingleLineTextView description = new SingleLineTextView(getContext());
            description.setText(ad.getAdBody());
            ViewStyler.styleDescription(description, nativeAdViewAttributes);
            // The description may shrink by one unit below its configured size.
            description.setMinTextSize(nativeAdViewAttributes.getDescriptionTextSize() - 1);
            LayoutParams descriptionParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
            descriptionParams.weight = 1.0f;
            description.setLayoutParams(descriptionParams);
            description.setGravity(Gravity.BOTTOM);
            container.addView(description);
        }

    }

    /**
     * Subtracts 30 dp of margins and takes the row's share of the weights. With currentWidthDp 110
     * and a two-line description this gives (110 - 30) * 3 / 4 = 60; without one it gives 80. The
     * cast truncates toward zero.
     */
    private int computeIconSize(boolean twoLineDescription, int currentWidthDp) {
        double iconWeight = 3.0;
        double totalWeights = iconWeight + (twoLineDescription ? 1 : 0);
        return (int) ((currentWidthDp - 30) * (iconWeight / totalWeights));
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getCallToActionView() {
        return callToActionView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass must run so the title has a Layout to inspect.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        TextView titleTextView = contentContainer.getTitleTextView();
        Layout layout = titleTextView.getLayout();

        // Drop the icon when too little of the title fits
        if (layout != null && titleTextView.getLineCount() > 0 && layout.getLineEnd(titleTextView.getLineCount() - 1) < contentContainer.getMinVisibleTitleCharacters()) {
            // getLineEnd of the last line is the offset just after the last laid-out character.
            // For example, a 40-character title whose lines end at offset 15 is below the minimum
            // of 21, so the icon is removed.
            textRow.removeView(iconView);
            // Measures again without the icon so the text can use the freed width. Once removed,
            // the icon stays out of the row on later passes.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
