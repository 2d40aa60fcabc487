/*
 * Holds the four text fields of a native ad, filled from JSON by JsonModel through their ConfigKey
 * annotations, all four of which are marked required.
 */
package com.nornera.android.ads.tracking;

import com.nornera.android.core.internal.JsonException;
import com.nornera.android.core.internal.JsonModel;

import org.json.JSONObject;

public class NativeAdContent extends JsonModel {

    /**
     * Variables corresponding to the native ad object.
     */
    @JsonModel.ConfigKey(key = "title", required = true)
    public String title;
    @JsonModel.ConfigKey(key = "description", required = true)
    public String description;
    @JsonModel.ConfigKey(key = "icon_url", required = true)
    public String iconUrl;
    @JsonModel.ConfigKey(key = "call_to_action", required = true)
    public String callToAction;

    /**
     * Parsing happens in the constructor, so JSON that fails to parse raises JsonException and no
     * object is created.
     */
    public NativeAdContent(JSONObject json) throws JsonException {
        super.parseFromJSON(json);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCallToAction() {
        return callToAction;
    }
}
