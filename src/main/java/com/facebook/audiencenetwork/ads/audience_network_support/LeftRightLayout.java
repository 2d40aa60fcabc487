/*
 * Builds a fixed-size native ad card in two columns: media on the left and a vertical text column
 * on the right, with an AdChoices icon near the bottom-right corner. The constructor stores the
 * context, display metrics, ad and attributes, sets the card's size and background, then adds the
 * media, the text and the AdChoices icon in that order, so the icon draws above the rest. Every
 * size is written in dp and multiplied by the screen density. In the text column, a spacer's
 * height is worked out from the measured heights of the other text views, so the call to action
 * lands at the bottom.
 */
package com.facebook.audiencenetwork.ads.audience_network_support;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.audiencenetwork.ads.audience_network_support.internal.view.ShrinkingTextView;
import com.facebook.audiencenetwork.ads.audience_network_support.internal.view.ViewStyler;

public class LeftRightLayout extends RelativeLayout {

    private Context context;
    /**
     * Read once in the constructor; every dp size below is multiplied by its density, so 320 dp at
     * density 2.0 becomes 640 px.
     */
    private DisplayMetrics displayMetrics;
    private NativeAdViewAttributes attributes;
    private TextView callToActionView;
    private NativeAd nativeAd;
    private ViewGroup container;

    /**
     * The order matters: addTextContent reads the padding that applyStyle sets to size its spacer,
     * and the AdChoices container is added last so it sits on top of the media and text.
     */
    public LeftRightLayout(Context context, ViewGroup container, NativeAd nativeAd, NativeAdViewAttributes attributes) {
        super(context);
        this.context = context;
        this.container = container;
        this.displayMetrics = context.getResources().getDisplayMetrics();
        this.attributes = attributes;
        this.nativeAd = nativeAd;
        applyStyle();
        addMediaView(this);
        addTextContent(this);
        addAdChoices(this);
    }

    private void applyStyle() {
        // The card is 320 x 200 dp, centred horizontally in a RelativeLayout parent.
        // NativeAdTemplateView replaces these params with WRAP_CONTENT ones right after
        // construction.
        LayoutParams layoutParams = new LayoutParams(Math.round(320 * displayMetrics.density),
                Math.round(200 * displayMetrics.density));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        setLayoutParams(layoutParams);
        // This padding is 10 raw pixels, not dp; addTextContent subtracts the same values when
        // sizing its spacer.
        setPadding(10, 10, 10, 10);
        setBackgroundColor(Color.parseColor("#808000"));
        // White fill, 1 px black border and 8 px corners.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setStroke(1, Color.BLACK);
        drawable.setCornerRadius(8);
        setBackgroundDrawable(drawable);
    }


    private void addMediaView(ViewGroup container) {
        RelativeLayout mediaContainer = new RelativeLayout(getContext());
        // The media half is 160 x 200 dp and pinned to the left edge: half the card's 320 dp width
        // and its full height.
        LayoutParams r = new LayoutParams(Math.round(160 * displayMetrics.density),
                Math.round(200 * displayMetrics.density));
        r.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        mediaContainer.setLayoutParams(r);
        mediaContainer.setBackgroundColor(attributes.getBackgroundColor());
        MediaView mediaView = new MediaView(getContext());
        mediaContainer.addView(mediaView);
        // Autoplay and the ad are set after the MediaView is already inside its container; the
        // container is attached to the card last.
        mediaView.setAutoplay(attributes.getAutoplay());
        mediaView.setNativeAd(nativeAd);
        container.addView(mediaContainer);
    }

    private void addAdChoices(ViewGroup container) {
        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = new RelativeLayout(getContext());
        LayoutParams adChoicesLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Offsets of 305 dp and 185 dp put the icon's top-left corner 15 dp short of the card's
        // 320 dp width and 200 dp height.
        adChoicesLayoutParams.setMargins((Math.round(305 * displayMetrics.density)),
                (Math.round(185 * displayMetrics.density)), 0, 0);
        adChoicesContainer.setLayoutParams(adChoicesLayoutParams);
        adChoicesContainer.setBackgroundColor(attributes.getBackgroundColor());
        AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
        adChoicesContainer.addView(adChoicesView);
        adChoicesContainer.setGravity(53);
        container.addView(adChoicesContainer);
    }

    /**
     * Each text view is measured with measure(0, 0) before it is added. Two UNSPECIFIED specs
     * report the view's natural height with no width limit, and those heights set the spacer that
     * pushes the call to action to the bottom.
     */
    void addTextContent(ViewGroup container) {

        // We create a container for all the text views and the call to action button
        LinearLayout textContainer = new LinearLayout(getContext());
        textContainer.setOrientation(LinearLayout.VERTICAL);

        // The text container layout params
        RelativeLayout.LayoutParams textContainerLayoutParams =
                new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        Math.round(200 * displayMetrics.density));

        // A 167 dp left margin puts the text column just past the 160 dp media half, with a 7 dp
        // gap. The column fills the rest of the card width up to the right padding.
        textContainerLayoutParams.setMargins(Math.round(167 * displayMetrics.density), 0, 0, 0);
        textContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textContainer.setLayoutParams(textContainerLayoutParams);
        container.addView(textContainer);

        // Add Ad title
        ShrinkingTextView adTitle = new ShrinkingTextView(getContext(), 2);
        // The title may shrink down to two units below the configured title text size.
        adTitle.setMinTextSize(attributes.getTitleTextSize() - 2);
        adTitle.setText(nativeAd.getAdTitle());
        ViewStyler.apply(adTitle, attributes);
        adTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        float adTitleHeight = 0;
        Rect gbalAdtitle = new Rect();
        Paint adTitlePaint = new Paint();
        adTitlePaint.setTextSize(adTitle.getTextSize());
        adTitlePaint.getTextBounds(nativeAd.getAdTitle(), 0, nativeAd.getAdTitle().length(), gbalAdtitle);
        adTitle.measure(0, 0);
        adTitleHeight = adTitle.getMeasuredHeight();
        // The title's height is its measured height times the estimated line count. For example, a
        // 50 px line whose text is 700 px wide at density 2.0 gives ceil(700 / 320) = 3 lines, so
        // 150 px.
        int totalTitleHeight = (int) adTitleHeight * measureTextLines(nativeAd.getAdTitle(),
                (int) adTitle.getTextSize(), (int) (displayMetrics.density * 160));
        textContainer.addView(adTitle);

        // Add Ad subtitle
        TextView adSubtitle = new TextView(getContext());
        adSubtitle.setText(nativeAd.getAdSubtitle());
        ViewStyler.apply(adSubtitle, attributes);
        adSubtitle.setEllipsize(TextUtils.TruncateAt.END);
        adSubtitle.setSingleLine(true);
        LinearLayout.LayoutParams subtitleLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The subtitle margins are in raw pixels, and the spacer height below subtracts them.
        subtitleLayoutParam.setMargins(0, 12, 0, 12);
        adSubtitle.setLayoutParams(subtitleLayoutParam);
        float adSubTitleHeight = 0;
        adSubtitle.measure(0, 0);
        // The subtitle is a single line, so its measured height counts once, unlike the title and
        // body, which are multiplied by a line count.
        adSubTitleHeight = adSubtitle.getMeasuredHeight();
        textContainer.addView(adSubtitle);

        // Add Ad body
        TextView adBody = new TextView(getContext());
        adBody.setText(nativeAd.getAdBody());
        adBody.setEllipsize(TextUtils.TruncateAt.END);
        // The body can show up to four lines and ends with an ellipsis.
        adBody.setMaxLines(4);
        float adBodyHeight = 0;
        adBody.measure(0, 0);
        adBodyHeight = adBody.getMeasuredHeight();
        // The body's height uses the same estimate as the title: measured height times the line
        // count from measureTextLines.
        int totalAdBodyHeight = (int) adBodyHeight * measureTextLines(nativeAd.getAdBody(), (int) adBody.getTextSize(), (int) (displayMetrics.density * 160));
        textContainer.addView(adBody);

        // Add the call to action
        callToActionView = new TextView(getContext());
        // The padding is 3 dp on the left and 6 dp on the other sides.
        callToActionView.setPadding(Math.round(3 * displayMetrics.density), Math.round(6 * displayMetrics.density),
                Math.round(6 * displayMetrics.density), Math.round(6 * displayMetrics.density));
        callToActionView.setText(nativeAd.getAdCallToAction());
        callToActionView.setTextColor(attributes.getButtonTextColor());
        // setTextSize(float) uses sp units, so this is 14 sp.
        callToActionView.setTextSize(14);
        callToActionView.setTypeface(attributes.getTypeface(), Typeface.BOLD);
        callToActionView.setMaxLines(2);
        callToActionView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(attributes.getButtonColor());
        // The corner radius is 5 dp converted to px; the border stays 1 raw pixel.
        drawable.setCornerRadius(5 * displayMetrics.density);
        drawable.setStroke(1, attributes.getButtonBorderColor());
        callToActionView.setBackgroundDrawable(drawable);
        LinearLayout.LayoutParams callToActionLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        callToActionView.setLayoutParams(callToActionLayoutParam);
        float callToActionHeight = 0;
        // The button is measured after all styling, so its padding and bold typeface count toward
        // the height the spacer subtracts.
        callToActionView.measure(0, 0);
        callToActionHeight = callToActionView.getMeasuredHeight();


        // The spacer fills the remaining height so the call to action sits at the bottom
        int spacerHeight = Math.round(200 * displayMetrics.density) - getPaddingTop() - getPaddingBottom()
                - totalTitleHeight - (int) adSubTitleHeight
                - subtitleLayoutParam.topMargin - subtitleLayoutParam.bottomMargin
                - totalAdBodyHeight - (int) callToActionHeight;
        RelativeLayout spacer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams spacerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                spacerHeight);
        spacer.setLayoutParams(spacerParams);
        // A vertical LinearLayout stacks children in the order they are added, so the spacer must
        // come before the call to action.
        textContainer.addView(spacer);
        textContainer.addView(callToActionView);
    }

    // Approximates how many lines the text needs in a 160dp wide column
    private int measureTextLines(String text, int textSize, int rawWidth) {
        int aproxWidth = 0;
        Rect bounds = new Rect();
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        // getTextBounds gives the tight pixel width of the whole string on one line. That width is
        // divided by 160 dp in pixels and rounded up: 500 px at density 2.0 gives ceil(1.5625) =
        // 2. Empty text gives 0, so the caller's height becomes 0; null text throws at
        // text.length().
        paint.getTextBounds(text, 0, text.length(), bounds);
        int width = bounds.width();
        aproxWidth = (int) Math.ceil(width / (160 * displayMetrics.density));
        return aproxWidth;
    }

}
