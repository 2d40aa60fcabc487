package com.nornera.android.ads.rewarded;

import com.nornera.android.ads.AdError;

/**
 * Listener to notify for the lifecycle of a RewardedAd.
 */
public class RewardedAdListener
{
    /**
     * Called when an ad has returned and is ready to be displayed.
     *
     * @param ad RewardedAd that returned and is ready to be displayed
     */
    public void onAdReady(RewardedAd ad)
    {
        // Nothing to do.
    }

    /**
     * Called when an ad request has failed. The SDK will provide an error code.
     *
     * @param ad    RewardedAd that received an error.
     * @param error Error code.
     */
    public void onAdError(RewardedAd ad, AdError error)
    {
        // Nothing to do.
    }

    /**
     * Called when an ad makes the user leave the application.
     *
     * @param ad RewardedAd that is leaving the application.
     */
    public void onAdLeftApplication(RewardedAd ad)
    {
        // Nothing to do.
    }

    /**
     * Called when an ad is opened.
     *
     * @param ad RewardedAd that was opened.
     */
    public void onAdOpened(RewardedAd ad)
    {
        // Nothing to do.
    }

    /**
     * Called when the ad is closed.
     *
     * @param ad RewardedAd that is closing.
     */
    public void onAdClosed(RewardedAd ad)
    {
        // Nothing to do.
    }

    /**
     * Called when the user has been rewarded with an item.
     *
     * @param ad     RewardedAd that rewarded the user.
     * @param reward The reward object containing amount and item.
     */
    public void onRewarded(RewardedAd ad, Reward reward)
    {
        // Nothing to do.
    }
}
