/*
 * Base callback set with empty bodies, so each user overrides only the events it needs.
 */
package com.nornera.android.ads.fullscreen;

import com.nornera.android.ads.AdError;

class FullscreenAdListener
{

    public void onAdLoaded(FullscreenAdView view)
    {
    }

    public void onAdShown(FullscreenAdView view)
    {
    }

    public void onAdClicked(FullscreenAdView view)
    {
    }

    public void onAdClosed()
    {
    }

    public void onAdFailed(FullscreenAdView view, AdError cause)
    {
    }
}
