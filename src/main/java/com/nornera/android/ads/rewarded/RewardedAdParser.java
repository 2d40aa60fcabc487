/*
 * Turns a rewarded ad response JSON into a RewardedAdResponse holding a validated VideoAd and its
 * RewardInfo. Only the "video" content type is accepted; any other value throws.
 */
package com.nornera.android.ads.rewarded;

import android.content.Context;

import com.nornera.android.ads.core.AdResponse;
import com.nornera.android.ads.core.AdResponseParser;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.tracking.AdRequestValidator;
import com.nornera.android.ads.tracking.VideoAd;
import com.nornera.android.core.internal.JsonException;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedAdParser implements AdResponseParser
{

    @Override
    public AdResponse parse(Context context, JSONObject jsonObject) throws JSONException, JsonException, AdvertisementException
    {
        return parseRewardedAd(context, jsonObject);
    }

    /**
     * When the "ad" object is absent, nothing is checked and a response with a null ad and null
     * reward info is returned. When it is present, a reward object is required as well.
     */
    public RewardedAdResponse parseRewardedAd(Context context, JSONObject jsonObject) throws JsonException, AdvertisementException
    {
        VideoAd ad = null;
        RewardInfo rewardInfo = null;

        // optString yields a default rather than throwing for a missing key, so a missing type
        // falls to the default branch below and throws.
        String adContentType = jsonObject.optString("ad_content_type");
        JSONObject jsonAdPayload = jsonObject.optJSONObject("ad");
        JSONObject jsonRewardInfo = jsonObject.optJSONObject("reward");

        if (jsonAdPayload != null)
        {
            switch (adContentType)
            {
                case "video":
                    ad = new VideoAd(jsonAdPayload, "rewarded");
                    // Validation runs before the reward is read, so an invalid video fails the
                    // parse even when reward info is present.
                    AdRequestValidator.validate(context, ad);
                    break;
                default:
                    throw new AdvertisementException("Unsupported AdContentType received: " + adContentType);
            }

            // Check if we have reward information
            if (jsonRewardInfo != null)
            {
                // Field-level failures from RewardInfo, such as a missing mandatory key, propagate
                // as JsonException.
                rewardInfo = new RewardInfo(jsonRewardInfo);
            }
            else
            {
                throw new AdvertisementException("Expected reward info was not received");
            }
        }

        return new RewardedAdResponse(ad, rewardInfo);
    }

}
