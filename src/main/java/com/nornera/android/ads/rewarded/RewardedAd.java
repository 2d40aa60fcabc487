/*
 * Wraps a generic fullscreen ad manager for the "rewarded" format, using RewardedAdParser to read
 * responses and an anonymous subclass to turn the manager's lifecycle callbacks into
 * RewardedAdListener events, each posted to the main thread. The reward info from the loaded
 * response is kept in rewardInfo. When the manager reports onAdClosed, a Reward is built from it,
 * registered with the ads controller, reported to the reward callback URL and then handed to the
 * listener's onRewarded. Loading, showing, timeout and readiness calls all delegate to the
 * manager.
 */
package com.nornera.android.ads.rewarded;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.core.AdsRequestApi;
import com.nornera.android.ads.fullscreen.FullscreenAd;
import com.nornera.android.ads.tracking.Advertisement;
import com.nornera.android.ads.tracking.AdServiceLocator;
import com.nornera.android.core.internal.ThreadPools;
import com.nornera.android.core.util.UrlQueryParser;

import java.util.HashMap;

/**
 * Class to display Rewarded ads
 */
public class RewardedAd
{

    /**
     * Built once in the constructor, it owns the load and show cycle; every public method below
     * delegates to it.
     */
    FullscreenAd<RewardedAdResponse> fullscreenAdManager;
    /**
     * Starts as the no-op base listener, so events are silently dropped until one is set; the null
     * checks below only matter if null is passed to the setter.
     */
    public RewardedAdListener rewardedAdListener = new RewardedAdListener();
    /**
     * Written by onAdLoaded and read by onAdClosed, so a reward can only be built after a response
     * has been loaded.
     */
    public RewardInfo rewardInfo;
    private AdsRequestApi adsRequestApi = AdServiceLocator.getAdsSettings();

    /**
     * Constructs a new instance of RewardedAd.
     *
     * @param context    Application's context.
     */
    public RewardedAd(Context context)
    {
       // Maps the manager's callbacks onto listener events: onAdViewCreated becomes onAdOpened,
       // onAdClicked becomes onAdLeftApplication, onAdDismissed becomes onAdClosed, and onAdClosed
       // becomes onRewarded.
       fullscreenAdManager = new FullscreenAd<RewardedAdResponse>(context, "rewarded", new RewardedAdParser())
        {
            @Override
            public void onAdLoaded(RewardedAdResponse response)
            {
                // Runs on whatever thread the manager reports from, with no main-thread hop,
                // because it only stores data.
                rewardInfo = response.getRewardInfo();
            }

            @Override
            public void onAdViewCreated()
            {
                // Listener calls are posted to the main thread so apps can touch views from them;
                // the listener field is read when the task runs, not when it is posted.
                ThreadPools.getMainThread().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (rewardedAdListener != null)
                        {
                            rewardedAdListener.onAdOpened(RewardedAd.this);
                        }
                    }
                });
            }

            @Override
            public void onAdReady()
            {
                ThreadPools.getMainThread().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (rewardedAdListener != null)
                        {
                            rewardedAdListener.onAdReady(RewardedAd.this);
                        }
                    }
                });
            }

            @Override
            public void onAdLoadFailed(final AdError error)
            {
                ThreadPools.getMainThread().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (rewardedAdListener != null)
                        {
                            rewardedAdListener.onAdError(RewardedAd.this, error);
                        }
                    }
                });
            }

            @Override
            public void onAdClicked()
            {
                ThreadPools.getMainThread().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (rewardedAdListener != null)
                        {
                            rewardedAdListener.onAdLeftApplication(RewardedAd.this);
                        }
                    }
                });
            }

            @Override
            public void onAdDismissed()
            {
                ThreadPools.getMainThread().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (rewardedAdListener != null)
                        {
                            rewardedAdListener.onAdClosed(RewardedAd.this);
                        }
                    }
                });
            }

            @Override
            public void onAdClosed()
            {
                // The reward is built and registered before the main-thread post, so tracking and
                // the callback URL request do not wait on the listener.
                final Reward reward = new Reward(rewardInfo.getItem(), rewardInfo.getAmount());
                registerRewardEvent(reward, rewardInfo.getRewardUrl());
                ThreadPools.getMainThread().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (rewardedAdListener != null)
                        {
                            rewardedAdListener.onRewarded(RewardedAd.this, reward);
                        }
                    }
                });
            }
        };
    }

    /**
     * Sets a AdListener to receive events from RewardedAd.
     *
     * @param rewardedAdListener Listener for RewardedAd events.
     */
    public void setRewardedAdListener(RewardedAdListener rewardedAdListener)
    {
        this.rewardedAdListener = rewardedAdListener;
    }

    /**
     * Same as the two-argument overload but lets the manager choose the request attributes.
     */
    public void loadAd(String placementId)
    {
        fullscreenAdManager.loadAd(placementId);
    }

    /**
     * Requests to load an ad for the rewarded placement with the attributes described in adRequest.
     *
     * @param placementId Requested placement ID.
     * @param adRequest Attributes to use for the ad request.
     */
    public void loadAd(String placementId, AdRequest adRequest)
    {
        fullscreenAdManager.loadAd(placementId, adRequest);
    }

    /**
     * Displays the rewarded ad.
     */
    public void show()
    {
        fullscreenAdManager.show();
    }

    /**
     * A timeout for loading an ad.
     *
     * @param requestTimeout timeout.
     */
    public void setRequestTimeout(int requestTimeout)
    {
        // The value is passed through unchanged; its unit is whatever the manager's setTimeout
        // expects.
        fullscreenAdManager.setTimeout(requestTimeout);
    }

    /**
     * Indicates whether an ad is loaded and ready to be displayed.
     *
     * @return A boolean indicating whether an ad is loaded and ready to be displayed.
     */
    public boolean isLoaded()
    {
        return fullscreenAdManager.isReady();
    }

    public Advertisement getAd()
    {
        return fullscreenAdManager.getAd();
    }

    /**
     * Stored through the manager's setAdId and read back through getAdId, so these two accessors
     * share that one value with anything else using it.
     */
    public void setScreenOrientation(int screenOrientation)
    {
        fullscreenAdManager.setAdId(screenOrientation);
    }

    public int getScreenOrientation()
    {
        return fullscreenAdManager.getAdId();
    }

    /**
     * Records the reward against the current ad, then fills the callback URL's placeholders and
     * requests it. For a reward of item "coins" and amount 5 the map holds item=coins and
     * amount=5, and replacePlaceholders substitutes those values into the URL before the request.
     */
    private void registerRewardEvent(final Reward reward,
                                     String callbackUrl)
    {
        AdServiceLocator.getAdsController()
                .registerReward(fullscreenAdManager.getAd(), reward);

        HashMap<String, Object> params = new HashMap<>();
        params.put("item", reward.getItem());
        params.put("amount", reward.getAmount());
        callbackUrl = UrlQueryParser.replacePlaceholders(callbackUrl, params);
        // No callback is passed, so the outcome of this request is not observed here.
        adsRequestApi.request(callbackUrl, null);
    }

}
