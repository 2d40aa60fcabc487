// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdView (ad SDK, not rebuilt): only
// its Type, the height of an ad view in dp.
package com.facebook.ads;

public class NativeAdView {

    public enum Type {
        HEIGHT_300(300);

        final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    private NativeAdView() {
    }
}
