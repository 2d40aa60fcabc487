/*
 * Fullscreen ad content view: loadAd hands the Advertisement to loadFrom and turns each
 * content-loader event into a FullscreenAdListener call. Viewability tracking starts when the
 * content loads and stops on destroy. FullscreenAd sets the listener for loading, and
 * FullscreenAdFragment replaces it for display.
 */
package com.nornera.android.ads.fullscreen;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentLoader;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.tracking.Advertisement;
import com.nornera.android.ads.tracking.ViewabilityManager;

public class FullscreenAdView extends AdContentView
{

    protected ViewabilityManager viewabilityTracker;

    /**
     * Starts as an empty listener, so events fired before setAdListener do nothing.
     */
    private FullscreenAdListener listener = new FullscreenAdListener()
    {
    };

    /**
     * Creates a new fullscreen ad view with a translucent background and the close button enabled
     */
    public FullscreenAdView(Context context)
    {
        super(context);
        this.setBackgroundResource(R.color.ilm_black_translucent);
        setCloseEnabled(true);

        viewabilityTracker = new ViewabilityManager();
    }

    /**
     * Receives an {@link Advertisement} object in order to load the AdContent
     */
    public void loadAd(Advertisement ad)
    {
        loadFrom(ad, new AdContentLoader.Listener()
        {
            @Override
            public boolean isViewable(Advertisement ad)
            {
                // The answer comes from the current tracker, which setViewabilityTracker can
                // replace.
                return viewabilityTracker.isViewable(ad);
            }

            @Override
            public void onClicked()
            {
                listener.onAdClicked(FullscreenAdView.this);
            }

            @Override
            public void onLoaded(Advertisement ad)
            {
                // Tracking starts before the listener hears of the load, so it is already running
                // when FullscreenAd marks itself ready.
                viewabilityTracker.startTracking(ad, FullscreenAdView.this);
                listener.onAdLoaded(FullscreenAdView.this);
            }

            @Override
            public void onClosed()
            {
                listener.onAdClosed();
            }

            @Override
            public void onShown()
            {
                listener.onAdShown(FullscreenAdView.this);
            }

            @Override
            public void onError(AdError cause)
            {
                listener.onAdFailed(FullscreenAdView.this, cause);
            }
        });
    }

    /**
     * Sets the listener for the resulting fullscreen interactions
     */
    public void setAdListener(FullscreenAdListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void destroy()
    {
        // Viewability tracking is stopped before the base class tears the view down.
        viewabilityTracker.stopAll();
        super.destroy();
    }

    protected FullscreenAdListener getInterstitialAdViewListener()
    {
        return this.listener;
    }

    protected ViewabilityManager getViewabilityTracker()
    {
        return this.viewabilityTracker;
    }

    protected void setViewabilityTracker(ViewabilityManager viewabilityTracker)
    {
        this.viewabilityTracker = viewabilityTracker;
    }
}
