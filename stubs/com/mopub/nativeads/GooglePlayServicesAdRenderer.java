// Stand-in for MoPub's AdMob adapter renderer com.mopub.nativeads.GooglePlayServicesAdRenderer (ad
// SDK, not rebuilt). The stand-in ads are plain text ads, so it renders them as the static renderer
// does, through the binder it is given.
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer extends MoPubStaticNativeAdRenderer {

    public GooglePlayServicesAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }
}
