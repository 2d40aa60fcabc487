// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdScrollView (ad SDK, not rebuilt):
// a horizontal strip with one plain text view per ad the manager has loaded, each of the type's
// height.
package com.facebook.ads;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NativeAdScrollView extends LinearLayout {

    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
        int height = (int) (type.heightDp * context.getResources().getDisplayMetrics().density);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        LinearLayout strip = new LinearLayout(context);
        strip.setOrientation(HORIZONTAL);
        for (NativeAd ad : manager.ads) {
            TextView card = new TextView(context);
            card.setText(ad.getAdTitle() + "\n" + ad.getAdBody());
            strip.addView(card, new LayoutParams(height, height));
        }
        scroll.addView(strip);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }
}
