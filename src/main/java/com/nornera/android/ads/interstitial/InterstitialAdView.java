/*
 * Shows an interstitial ad on a translucent black background with closing enabled, and connects
 * the loader's callbacks to one listener and a viewability tracker. loadAd passes the ad data to
 * the inherited loadFrom with a callback. That callback starts tracking once the ad has loaded,
 * lets the tracker decide how actions are handled, and forwards ready, left-application, closed
 * and error events to the listener. destroy stops tracking before the base view is torn down.
 */
package com.nornera.android.ads.interstitial;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdLoader;
import com.nornera.android.ads.private_.AdData;
import com.nornera.android.ads.private_.ViewabilityTracker;

/**
 * View used for rendering interstitial ads
 */
public class InterstitialAdView extends AdContentView
{
    /**
     * Read each time a callback fires rather than captured, so a listener set or cleared after
     * loadAd still applies; while null, events are dropped.
     */
    private InterstitialAdViewListener adListener;

    protected ViewabilityTracker viewabilityTracker;

    public InterstitialAdView(Context context)
    {
        super(context);
        setBackgroundResource(R.color.ilm_black_translucent);
        setCloseEnabled(true);

        viewabilityTracker = new ViewabilityTracker();
    }

    public void loadAd(AdData adData)
    {
        loadFrom(adData, new AdLoader.LoadCallback()
        {
            @Override
            public void onAdLoaded(AdData adData)
            {
                // Tracking starts before the listener is told the view is ready, so it is already
                // running when the listener reacts.
                viewabilityTracker.startTracking(adData, InterstitialAdView.this);

                if (adListener != null)
                {
                    adListener.onAdViewReady(InterstitialAdView.this);
                }
            }

            @Override
            public boolean handleAction(AdData adData)
            {
                // The tracker's boolean is passed back to the loader unchanged as the result for
                // this action.
                return viewabilityTracker.handleAction(adData);
            }

            @Override
            public void onAdLeftApplication()
            {
                if (adListener != null)
                {
                    adListener.onAdLeftApplication(InterstitialAdView.this);
                }
            }

            @Override
            public void onAdClosed()
            {
                if (adListener != null)
                {
                    adListener.onAdViewClosed(InterstitialAdView.this);
                }
            }

            @Override
            public void onAdError(AdError error)
            {
                if (adListener != null)
                {
                    adListener.onAdViewError(InterstitialAdView.this, error);
                }
            }
        });
    }

    //region Listeners
    public void setAdListener(InterstitialAdViewListener adListener)
    {
        this.adListener = adListener;
    }
    //endregion

    @Override
    public void destroy()
    {
        // Tracking is stopped first, while the base class has not yet destroyed the view.
        viewabilityTracker.stopTracking();
        super.destroy();
    }

    protected InterstitialAdViewListener getInterstitialAdViewListener()
    {
        return adListener;
    }

    protected ViewabilityTracker getViewabilityTracker()
    {
        return viewabilityTracker;
    }

    /**
     * The load callback reads this field each time it fires, so a replacement takes effect for
     * later callbacks and for destroy, but the tracker it replaces is not stopped.
     */
    protected void setViewabilityTracker(ViewabilityTracker viewabilityTracker)
    {
        this.viewabilityTracker = viewabilityTracker;
    }
}
