/*
 * Holds a reward's item name, amount and callback URL, filled from a JSON object by the inherited
 * parseFromJSON, which is driven by the ConfigKey annotation on each field. All three keys are
 * marked mandatory, and parse failures surface as JsonException from the constructor.
 */
package com.nornera.android.ads.rewarded;

import com.nornera.android.core.internal.JsonException;
import com.nornera.android.core.internal.JsonModel;

import org.json.JSONObject;

public class RewardInfo extends JsonModel
{

    @JsonModel.ConfigKey(value = "item", mandatory = true)
    private String item;

    @JsonModel.ConfigKey(value = "amount", mandatory = true)
    private int amount;

    @JsonModel.ConfigKey(value = "reward_url", mandatory = true)
    private String rewardUrl;

    public RewardInfo(JSONObject json) throws JsonException
    {
        parseFromJSON(json);
    }

    public String getItem()
    {
        return item;
    }

    public int getAmount()
    {
        return amount;
    }

    public String getRewardUrl()
    {
        return rewardUrl;
    }
}
