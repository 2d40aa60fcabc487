// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd (ad SDK, not rebuilt): one plain
// text ad made by the stand-in NativeAdsManager; it has no images, so the media cache flags only
// name what a real ad would cache.
package com.facebook.ads;

import java.util.EnumSet;

public class NativeAd implements Ad {

    public enum MediaCacheFlag {
        ICON, IMAGE;

        public static final EnumSet<MediaCacheFlag> ALL = EnumSet.allOf(MediaCacheFlag.class);
    }

    private final String title;
    private final String body;

    NativeAd(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }
}
