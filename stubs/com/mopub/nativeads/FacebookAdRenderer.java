// Stand-in for MoPub's Audience Network adapter renderer com.mopub.nativeads.FacebookAdRenderer (ad
// SDK, not rebuilt). The stand-in ads are plain text ads, so it renders them as the static renderer
// does, through the binder it is given.
package com.mopub.nativeads;

public class FacebookAdRenderer extends MoPubStaticNativeAdRenderer {

    public FacebookAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }
}
