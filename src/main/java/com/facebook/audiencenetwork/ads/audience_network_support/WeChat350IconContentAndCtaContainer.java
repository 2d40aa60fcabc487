/*
 * On each measure, checks how much of the content container's title text was laid out, and drops
 * the icon from its parent when too little of the title is showing. The two getters return the
 * icon and call-to-action views held in the fields.
 */
package com.facebook.audiencenetwork.ads.audience_network_support;

import android.text.Layout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WeChat350IconContentAndCtaContainer extends LinearLayout {
    private ImageView iconView;
    private ContentContainer contentContainer;
    private TextView callToActionView;
    private LinearLayout iconParent;


    public ImageView getIconView() {
        return iconView;
    }


    public TextView getCallToActionView() {
        return callToActionView;
    }

    /**
     * Removes the icon and measures again when the title shows fewer characters
     * than the content container's minimum.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass must come first, because the title's layout and line count only reflect
        // the current width after measuring.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        TextView title = contentContainer.getTitleTextView();

        int lineCount = title.getLineCount();

        Layout layout  =title.getLayout();
            // getLineEnd of the last line is the offset after the last character laid out. A last
            // line ending at 18 with a minimum of 20 drops the icon. A null layout or zero lines
            // skips the check.
            if (layout != null && lineCount > 0 && layout.getLineEnd(lineCount - 1 ) < contentContainer.getMinVisibleTitleCharacters()) {
                // we need to remove the icon.
                iconParent.removeView(iconView);

                // Measuring again lets the title use the freed width; without it, the measured
                // sizes would still include the icon.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
    }

    protected WeChat350IconContentAndCtaContainer() {
        super(null);
    }

}
