package com.facebook.audiencenetwork.ads.audience_network_support;

import android.text.Layout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The same icon-dropping row as the other variants.
 */
public class WeChat80IconContentAndCtaContainer extends LinearLayout {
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

        // Reads the state from the first measure; lineCount 0 has no last line to read.
        int lineCount = title.getLineCount();

        Layout layout  =title.getLayout();

            // If the title shows fewer characters than required, the icon makes room.
            if (layout != null && lineCount > 0 && layout.getLineEnd(lineCount - 1 ) < contentContainer.getMinVisibleTitleCharacters()) {
                // we need to remove the icon.
                iconParent.removeView(iconView);

                // Measures again now that the icon is gone.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected WeChat80IconContentAndCtaContainer() {
        super(null);
    }

}
