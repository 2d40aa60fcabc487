/*
 * Native-ad custom event that, on every load, sets the ads key on the shared options object and
 * initialises the SDK before handing the request to the inherited adapter with the same arguments.
 */
package com.mopub.nativeads;

import android.content.Context;

import com.nornera.android.ads.NorneRa;
import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.mediation.mopub.NorneRaNativeAdapter;

import java.util.Map;

public class InLocoNativeMopub extends NorneRaNativeAdapter {

    @Override
    protected void loadNativeAd(Context context, CustomEventNative.CustomEventNativeListener customEventNativeListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {

        NorneRaOptions norneRaOptions = NorneRaOptions.getInstance(context);
        norneRaOptions.setAdsKey("YOUR_INLOCO_ADS_KEY");
        NorneRa.init(context, norneRaOptions);
        super.loadNativeAd(context, customEventNativeListener, localExtras, serverExtras);
    }
}
