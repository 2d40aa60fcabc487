// Stand-in for the MoPub SDK's renderer interface com.mopub.nativeads.MoPubAdRenderer (ad SDK, not
// rebuilt): builds the view of a native ad and binds the ad to it.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface MoPubAdRenderer {

    View createAdView(Context context, ViewGroup parent);

    void renderAdView(View view, NativeAd ad);
}
