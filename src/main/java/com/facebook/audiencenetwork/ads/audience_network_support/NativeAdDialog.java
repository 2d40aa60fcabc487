/*
 * Builds a native ad as a full-width dialog. computeSizes derives dp dimensions from the screen
 * width. Each add step places one child in a RelativeLayout root, using absolute margins or
 * setX/setY offsets built from those same fields. Finally the root is registered for interaction
 * and shown through an AlertDialog. The context, display metrics and ad come from BaseLayout. The
 * size fields hold dp and are multiplied by density only when applied to a view, so computeSizes
 * must run before createRoot, and createRoot before any add step.
 */
package com.facebook.audiencenetwork.ads.audience_network_support;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.audiencenetwork.ads.audience_network_support.internal.view.RoundedImageView;

public class NativeAdDialog extends BaseLayout {
    private RelativeLayout dialogLayout;
    private int dialogWidth, dialogHeight;
    private int screenWidthDp;
    private int titleWidth, titleHeight;
    private int mediaWidth, mediaHeight;
    private int iconWidth, iconHeight;
    private int bodyHeight;
    /**
     * Fixed sizes in dp; ctaWidth reserves horizontal room for the call to action when the body
     * width and button margin are computed. The text sizes are sp and the stroke width is raw
     * pixels.
     */
    private int ctaWidth = 100;
    private int offset = 0;
    private int padding = 10;
    private int titleTextSize = 20;
    private int ctaPadding = 6;
    private int ctaCornerRadius = 5;
    private int ctaStrokeWidth = 1;
    private int ctaTextSize = 14;

    public NativeAdDialog(final Context context, final NativeAd nativeAd, final NativeAdViewAttributes attributes) {
        super(context, null, nativeAd, attributes);
    }

    /**
     * computeSizes runs first because every later step reads its fields. Each add step attaches to
     * the root that createRoot builds, and the root is registered for interaction only after every
     * child is in it.
     */
    public void show2() {
        AlertDialog.Builder b = new AlertDialog.Builder(context);

        computeSizes();

        createRoot();
        addTitle();
        addMedia();
        addIcon();
        addBody();
        addCallToAction();
        addAdChoices();

        nativeAd.registerViewForInteraction(dialogLayout);
        b.b(dialogLayout);
        AlertDialog dialog = b.b();
        dialog.show();
    }

    private void computeSizes() {
        // widthPixels / density is the screen width in dp. For example, 1080 px at density 3.0
        // gives 360 dp, and the media height is 1080 / 1.8 / 3.0 = 200 dp.
        titleWidth = Math.round(displayMetrics.widthPixels / displayMetrics.density);
        titleHeight = 50;
        mediaWidth = Math.round(displayMetrics.widthPixels / displayMetrics.density);
        mediaHeight = Math.round( displayMetrics.widthPixels / 1.8f / displayMetrics.density);
        iconWidth = 60;
        iconHeight = 60;
        screenWidthDp = Math.round(displayMetrics.widthPixels / displayMetrics.density);
        bodyHeight = 70;
        dialogWidth = Math.round(displayMetrics.widthPixels / displayMetrics.density);
        // The dialog height is the sum of the title, media and body bands: 50 + 200 + 70 = 320 dp
        // in that example. The icon and call to action are placed inside the body band.
        dialogHeight = titleHeight + mediaHeight + bodyHeight;
    }

    private void createRoot() {
        dialogLayout = new RelativeLayout(context);
        // The dp sizes become pixels here, for example 360 x 320 dp is 1080 x 960 px at density
        // 3.0.
        RelativeLayout.LayoutParams dialogLayoutParam =
                new RelativeLayout.LayoutParams(
                        Math.round(dialogWidth * displayMetrics.density),
                        Math.round(dialogHeight * displayMetrics.density));
        dialogLayoutParam.setMargins(0, 0, 0, 0);
        dialogLayout.setLayoutParams(dialogLayoutParam);
        dialogLayout.setBackgroundColor(Color.WHITE);
    }

    private void addTitle() {
        // Ad Title
        TextView title = new TextView(context);
        title.setTextSize(titleTextSize);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setSingleLine(true);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setText(nativeAd.getAdTitle());
        title.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams adTitleParams =
                new LinearLayout.LayoutParams(
                        Math.round(titleWidth * displayMetrics.density),
                        Math.round(titleHeight * displayMetrics.density));
        adTitleParams.setMargins(0, 0, 0, 0);
        title.setLayoutParams(adTitleParams);
        // The title is shifted 10 dp right of its laid-out position, which is a translation rather
        // than a margin.
        title.setX(padding * displayMetrics.density);
        dialogLayout.addView(title);
    }

    private void addMedia() {
        // Add the ad media view
        RelativeLayout mediaViewContainer = new RelativeLayout(context);
        mediaViewContainer.setLayoutParams(
                new LinearLayout.LayoutParams(Math.round(mediaWidth * displayMetrics.density),
                        Math.round(mediaHeight * displayMetrics.density)));
        MediaView mediaView = new MediaView(getContext());
        mediaViewContainer.addView(mediaView);
        mediaView.setLayoutParams(new RelativeLayout.LayoutParams(Math.round(mediaWidth * displayMetrics.density),
                Math.round(mediaHeight * displayMetrics.density)));
        mediaView.setNativeAd(nativeAd);
        // This moves the media below the 50 dp title band, 150 px at density 3.0.
        mediaViewContainer.setY(Math.round(titleHeight * displayMetrics.density));
        dialogLayout.addView(mediaViewContainer);
    }

    private void addIcon() {
        // Add the ad icon view
        ImageView iconView = new RoundedImageView(context);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(Math.round(iconWidth * displayMetrics.density),
                Math.round(iconHeight * displayMetrics.density));
        // padding / 2 is integer division: 10 / 2 = 5 dp.
        iconParams.setMargins(0, 0, 0, Math.round(padding/2 * displayMetrics.density));
        iconView.setLayoutParams(iconParams);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iconView);
        // At density 3.0, x = 15 px and y = (50 + 200 + 5) * 3 = 765 px, so the icon sits 5 dp
        // into the body band.
        iconView.setX(Math.round((padding/2) * displayMetrics.density));
        iconView.setY(Math.round((titleHeight+mediaHeight+padding/2) * displayMetrics.density));
        dialogLayout.addView(iconView);
    }

    private void addBody() {
        // Ad Body
        TextView adBody = new TextView(context);
        adBody.setEllipsize(TextUtils.TruncateAt.END);
        adBody.setGravity(Gravity.CENTER_VERTICAL);
        adBody.setText(nativeAd.getAdBody());

        RelativeLayout.LayoutParams adBodyParam =
                new RelativeLayout.LayoutParams(
                        Math.round((screenWidthDp - iconWidth - ctaWidth - 2*padding) * displayMetrics.density),
                        Math.round(bodyHeight * displayMetrics.density));
        adBodyParam.setMargins(Math.round((iconWidth + padding)* displayMetrics.density), Math.round((titleHeight+mediaHeight) * displayMetrics.density), 0, 0);
        adBody.setLayoutParams(adBodyParam);
        dialogLayout.addView(adBody);
    }

    private void addCallToAction() {
        // add call to action
        TextView callToActionView = new TextView(context);
        // The padding is 6 dp on the sides, 3 dp on top (6 / 2 in integer division) and none at
        // the bottom.
        callToActionView.setPadding(Math.round(ctaPadding * displayMetrics.density), Math.round((ctaPadding/2) * displayMetrics.density),
                Math.round(ctaPadding * displayMetrics.density), 0);
        callToActionView.setText(nativeAd.getAdCallToAction());
        // 14 + 6 gives a 20 sp label.
        callToActionView.setTextSize(ctaTextSize + 6);
        callToActionView.setMaxLines(2);
        callToActionView.setGravity(Gravity.CENTER);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.rgb(145, 178, 190));
        drawable.setCornerRadius(ctaCornerRadius * displayMetrics.density);
        drawable.setStroke(ctaStrokeWidth, Color.WHITE);
        callToActionView.setBackgroundDrawable(drawable);

        RelativeLayout.LayoutParams callToActionLayoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The left margin is (360 - 100 - 10) = 250 dp and the top 260 dp, so the button starts 10
        // dp into the body band. Its width wraps its content; ctaWidth only sets where it starts.
        callToActionLayoutParams.setMargins(Math.round((dialogWidth - ctaWidth - padding) * displayMetrics.density),
                Math.round((titleHeight+mediaHeight+padding) * displayMetrics.density), Math.round(padding * displayMetrics.density), 0);
        callToActionView.setLayoutParams(callToActionLayoutParams);
        dialogLayout.addView(callToActionView);
    }

    private void addAdChoices() {
        // Ad choices
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        // The cast needs the AdChoicesView to already carry RelativeLayout.LayoutParams. The rule
        // and margins change that same params object.
        RelativeLayout.LayoutParams layoutParams =
                ((RelativeLayout.LayoutParams)adChoicesView.getLayoutParams());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // On a 360 dp screen the left margin is 340 dp, leaving the last 20 dp on the right for
        // the icon.
        layoutParams.setMargins(Math.round((screenWidthDp - 20) * displayMetrics.density), 0, 0, 0);
        adChoicesView.setBackgroundColor(Color.BLACK);
        // A black background at half opacity.
        adChoicesView.setAlpha(0.5f);
        dialogLayout.addView(adChoicesView);
    }
}
