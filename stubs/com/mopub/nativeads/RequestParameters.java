// Stand-in for the MoPub SDK's com.mopub.nativeads.RequestParameters (ad SDK, not rebuilt). The
// stand-in does no targeting: keywords and location are accepted and not used; the desired assets
// decide which texts the plain ad carries.
package com.mopub.nativeads;

import android.location.Location;

import java.util.EnumSet;

public class RequestParameters {

    public enum NativeAdAsset {
        TITLE, TEXT, ICON_IMAGE, MAIN_IMAGE, CALL_TO_ACTION_TEXT
    }

    final EnumSet<NativeAdAsset> desiredAssets;

    private RequestParameters(Builder builder) {
        desiredAssets = builder.desiredAssets;
    }

    public static class Builder {
        private EnumSet<NativeAdAsset> desiredAssets = EnumSet.allOf(NativeAdAsset.class);

        public Builder keywords(String keywords) {
            return this;
        }

        public Builder location(Location location) {
            return this;
        }

        public Builder desiredAssets(EnumSet<NativeAdAsset> assets) {
            desiredAssets = EnumSet.copyOf(assets);
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
