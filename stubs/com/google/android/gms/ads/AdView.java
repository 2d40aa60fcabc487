// Stand-in for Google Mobile Ads' banner view com.google.android.gms.ads.AdView (Play services ads,
// not rebuilt): a plain view that holds a listener until it is destroyed. Nothing reaches a network.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Drops the creative and the listener. */
    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
