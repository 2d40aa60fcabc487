package com.facebook.audiencenetwork.ads.audience_network_support;

import android.text.Layout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An icon, content and call-to-action row that drops the icon when the title would be cut too
 * short.
 */
public class WeChat250IconContentAndCtaContainer extends LinearLayout {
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
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        TextView title = contentContainer.getTitleTextView();

        // Checked after the first measure. A title with no layout yet, or with 0 lines, has no last
        // line to read, so the check is skipped.
        int lineCount = title.getLineCount();

        Layout layout  =title.getLayout();

            // getLineEnd of the last line is the number of title characters shown. If fewer than
            // the minimum fit, the icon's width goes to the title.
            if (layout != null && lineCount > 0 && layout.getLineEnd(lineCount - 1 ) < contentContainer.getMinVisibleTitleCharacters()) {
                // we need to remove the icon.
                iconParent.removeView(iconView);

                // Measures again, because removing the icon changes the available width.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
    }

    protected WeChat250IconContentAndCtaContainer() {
        super(null);
    }

}
