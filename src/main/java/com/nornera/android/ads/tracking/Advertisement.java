/*
 * Holds the fields shared by the ad types and moves them between JSON and Java fields in both
 * directions. A subclass constructor passes the JSON and a content type to the protected
 * constructor, which stores the type and calls the overridable parseFromJSON; each subclass
 * override shown first runs this base parse and then reads its own keys. parseToJSON works the
 * same way in reverse: subclasses take the object built here and add their keys to it. equals and
 * hashCode cover the parsed fields plus a timestamp that is set only through setTimestamp and
 * never serialized.
 */
package com.nornera.android.ads.tracking;

import com.nornera.android.core.internal.JsonException;
import com.nornera.android.core.internal.JsonMaps;
import com.nornera.android.core.internal.JsonModel;
import com.nornera.android.core.internal.Size;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Advertisement implements JsonModel, Serializable {

    /**
     * contentType is stored first, then the overridable parseFromJSON runs, so a subclass override
     * executes before that subclass's own field initializers; any initializer added there would
     * overwrite the parsed values.
     */
    protected Advertisement(JSONObject jsonAd, String contentType) throws JsonException {
        this.contentType = contentType;
        parseFromJSON(jsonAd);
    }

    /**
     * Nothing is parsed: contentType and every field stay null, false or 0.
     */
    public Advertisement() {

    }

    @Override
    public void parseFromJSON(JSONObject jsonAd) throws JsonException {

        // Every key is optional and only present keys are read, so a missing key leaves the field
        // at its default; a present key whose value the getter cannot convert throws, and that
        // JSONException is rethrown as JsonException with it as the cause.
        try {

            if (jsonAd.has("campaign_id")) {
                this.campaignId = jsonAd.getString("campaign_id");
            }

            if (jsonAd.has("creative_id")) {
                this.creativeId = jsonAd.getString("creative_id");
            }

            // size is read from a nested object by the Size constructor, the same shape
            // parseToJSON writes back.
            if (jsonAd.has("size")) {
                this.size = new Size(jsonAd.getJSONObject("size"));
            }

            if (jsonAd.has("responsive")) {
                this.responsive = jsonAd.getBoolean("responsive");
            }

            if (jsonAd.has("orientation")) {
                int orientation = jsonAd.getInt("orientation");
                // Only the values 1 and 2 are kept; anything else becomes 0
                switch (orientation) {
                    case 1:
                        this.orientation = 1;
                        break;
                    case 2:
                        this.orientation = 2;
                        break;
                    default:
                        this.orientation = 0;
                }
            }

            // The nested object becomes the HashMap that getClickDestinationUrl and the
            // first-entry helpers read.
            if (jsonAd.has("click_destination_urls")) {
                this.clickDestinationUrls = JsonMaps.toStringMap(jsonAd.getJSONObject("click_destination_urls"));
            }

            if (jsonAd.has("deeplink_urls")) {
                this.deeplinkUrls = JsonMaps.toStringMap(jsonAd.getJSONObject("deeplink_urls"));
            }

            if (jsonAd.has("viewability_url")) {
                this.viewabilityUrl = jsonAd.getString("viewability_url");
            }

            // Duplicates collapse in the HashSet, so ["a","a","b"] is stored as two URLs; an empty
            // array leaves an empty set.
            if (jsonAd.has("viewability_urls")) {
                this.viewabilityUrls = new HashSet<String>();

                final JSONArray viewabilityUrlsArray = jsonAd.getJSONArray("viewability_urls");
                for (int i = 0; i < viewabilityUrlsArray.length(); i++) {
                    this.viewabilityUrls.add(viewabilityUrlsArray.getString(i));
                }
            }

            if (jsonAd.has("page_view_urls")) {
                this.pageViewUrls = new HashSet<String>();

                final JSONArray pageViewUrlsArray = jsonAd.getJSONArray("page_view_urls");
                for (int i = 0; i < pageViewUrlsArray.length(); i++) {
                    this.pageViewUrls.add(pageViewUrlsArray.getString(i));
                }
            }

            if (jsonAd.has("click_url")) {
                this.clickUrl = jsonAd.getString("click_url");
            }

            if (jsonAd.has("back_to_application_url")) {
                this.backToApplicationUrl = jsonAd.getString("back_to_application_url");
            }

            // use_external_browser defaults to true and overview_mode to false when absent;
            // parseToJSON writes each only when it differs from that default, so a round trip
            // restores the same values.
            this.useExternalBrowser = jsonAd.optBoolean("use_external_browser", true);
            this.overviewMode = jsonAd.optBoolean("overview_mode", false);

            // The null fallback keeps adRequestId null when the key is missing.
            this.adRequestId = jsonAd.optString("ad_request_id", null);

        } catch (JSONException e) {
            throw new JsonException("Invalid JSONMapping for Advertisement", e);
        }

    }

    /**
     * JSONExceptions are swallowed, so a failing put leaves the keys written up to that point.
     * click_destination_urls and deeplink_urls are written as nested objects when present.
     */
    public JSONObject parseToJSON() {

        // contentType and timestamp are not written, so an ad parsed back from this object gets
        // its contentType from its constructor and a timestamp of 0.
        final JSONObject jsonAd = new JSONObject();

        try {

            if (campaignId != null) {
                jsonAd.put("campaign_id", campaignId);
            }

            if (creativeId != null) {
                jsonAd.put("creative_id", creativeId);
            }

            if (size != null) {
                // Written as a nested object, the form parseFromJSON reads back.
                jsonAd.put("size", size.parseToJSON());
            }

            // responsive and orientation are always written, even at false and 0.
            jsonAd.put("responsive", responsive);

            jsonAd.put("orientation", orientation);

            if (clickDestinationUrls != null) {
                jsonAd.put("click_destination_urls", new JSONObject(clickDestinationUrls));
            }

            if (deeplinkUrls != null) {
                jsonAd.put("deeplink_urls", new JSONObject(deeplinkUrls));
            }

            if (viewabilityUrl != null) {
                jsonAd.put("viewability_url", viewabilityUrl);
            }

            // An empty set is left out, so after a round trip the field reads back as null instead
            // of empty, and equals treats those two as different.
            if (viewabilityUrls != null && !viewabilityUrls.isEmpty()) {
                final JSONArray viewabilityUrlsArray = new JSONArray();
                for (String viewabilityUrl : viewabilityUrls) {
                    viewabilityUrlsArray.put(viewabilityUrl);
                }
                jsonAd.put("viewability_urls", viewabilityUrlsArray);
            }

            if (pageViewUrls != null && !pageViewUrls.isEmpty()) {
                final JSONArray pageViewUrlsArray = new JSONArray();
                for (String pageViewUrl : pageViewUrls) {
                    pageViewUrlsArray.put(pageViewUrl);
                }
                jsonAd.put("page_view_urls", pageViewUrlsArray);
            }

            if (clickUrl != null) {
                jsonAd.put("click_url", clickUrl);
            }

            if (backToApplicationUrl != null) {
                jsonAd.put("back_to_application_url", backToApplicationUrl);
            }

            if (!useExternalBrowser) {
                jsonAd.put("use_external_browser", useExternalBrowser);
            }

            if (overviewMode) {
                jsonAd.put("overview_mode", overviewMode);
            }

            if (adRequestId != null) {
                jsonAd.put("ad_request_id", adRequestId);
            }

        } catch (JSONException e) {

        }

        return jsonAd;

    }

    /**
     * Subclasses return a fixed type name; toString and hashCode use it rather than contentType.
     */
    public abstract String getAdType();

    public abstract boolean isVideo();

    public String getContentType() {
        return contentType;
    }

    public Size getSize() {
        return size;
    }

    public String getBackToApplicationUrl() {
        return backToApplicationUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getViewabilityUrl() {
        return viewabilityUrl;
    }

    public Set<String> getViewabilityUrls() {
        return viewabilityUrls;
    }

    public Set<String> getPageViewUrls() {
        return pageViewUrls;
    }

    public String getCampaignId() {
        return this.campaignId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    /**
     * Returns null both when click_destination_urls was never parsed and when the map has no entry
     * for key.
     */
    public String getClickDestinationUrl(String key) {
        return lookup(clickDestinationUrls, key);
    }

    public String getFirstClickDestinationKey() {
        return firstKey(clickDestinationUrls);
    }

    public String getFirstClickDestinationUrl() {
        return firstValue(clickDestinationUrls);
    }

    public String getDeeplinkUrl(String key) {
        return lookup(deeplinkUrls, key);
    }

    public String getFirstDeeplinkUrl() {
        return firstValue(deeplinkUrls);
    }

    public boolean isResponsive() {
        return responsive;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Callers get an arbitrary key, since HashMap has no order. An empty map yields null.
     */
    private String firstKey(HashMap<String, String> map) {
        if (map != null && !map.isEmpty()) {
            Iterator<String> iterator = map.keySet().iterator();
            return iterator.next();
        }
        return null;
    }

    /**
     * Picks an entry the same way as firstKey and returns its value, or null for a missing or
     * empty map.
     */
    private String firstValue(HashMap<String, String> map) {
        if (map != null && !map.isEmpty()) {
            return map.get(map.keySet().iterator().next());
        }
        return null;
    }

    /**
     * Null-safe read shared by getClickDestinationUrl and getDeeplinkUrl.
     */
    private String lookup(HashMap<String, String> map, String key) {
        if (map != null) {
            return map.get(key);
        }
        return null;
    }

    public String getAdRequestId() {
        return adRequestId;
    }

    public void setAdRequestId(String adRequestId) {
        this.adRequestId = adRequestId;
    }

    /**
     * The only way timestamp is set; it takes part in equals and hashCode but never in JSON.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isUseExternalBrowser() {
        return useExternalBrowser;
    }

    public boolean isOverviewMode() {
        return overviewMode;
    }

    @Override
    public String toString() {
        return "Ad" +
                " [AdId:" + getCampaignId() + "]" +
                ", [ContentType:" + getAdType() + " ]";
    }

    /**
     * Requires the exact same runtime class, so a DisplayAd never equals a VideoAd even with
     * matching fields; every field, timestamp included, is compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Advertisement advertisement = (Advertisement) o;

        if (adRequestId != null ? !adRequestId.equals(advertisement.adRequestId) : advertisement.adRequestId != null)
            return false;
        if (timestamp != advertisement.timestamp) return false;
        if (responsive != advertisement.responsive) return false;
        if (orientation != advertisement.orientation) return false;
        if (useExternalBrowser != advertisement.useExternalBrowser) return false;
        if (overviewMode != advertisement.overviewMode) return false;
        if (campaignId != null ? !campaignId.equals(advertisement.campaignId) : advertisement.campaignId != null)
            return false;
        if (creativeId != null ? !creativeId.equals(advertisement.creativeId) : advertisement.creativeId != null)
            return false;
        if (contentType != null ? !contentType.equals(advertisement.contentType) : advertisement.contentType != null)
            return false;
        if (size != null ? !size.equals(advertisement.size) : advertisement.size != null)
            return false;
        if (clickDestinationUrls != null ? !clickDestinationUrls.equals(advertisement.clickDestinationUrls) : advertisement.clickDestinationUrls != null)
            return false;
        if (deeplinkUrls != null ? !deeplinkUrls.equals(advertisement.deeplinkUrls) : advertisement.deeplinkUrls != null)
            return false;
        if (viewabilityUrl != null ? !viewabilityUrl.equals(advertisement.viewabilityUrl) : advertisement.viewabilityUrl != null)
            return false;
        if (viewabilityUrls != null ? !viewabilityUrls.equals(advertisement.viewabilityUrls) : advertisement.viewabilityUrls != null)
            return false;
        if (pageViewUrls != null ? !pageViewUrls.equals(advertisement.pageViewUrls) : advertisement.pageViewUrls != null)
            return false;
        if (clickUrl != null ? !clickUrl.equals(advertisement.clickUrl) : advertisement.clickUrl != null)
            return false;
        return !(backToApplicationUrl != null ? !backToApplicationUrl.equals(advertisement.backToApplicationUrl) : advertisement.backToApplicationUrl != null);

    }

    /**
     * Uses a subset of the fields equals compares; equal objects share a class and so getAdType,
     * which keeps their hashes equal.
     */
    @Override
    public int hashCode() {
        int result = campaignId != null ? campaignId.hashCode() : 0;
        result = 31 * result + (creativeId != null ? creativeId.hashCode() : 0);
        result = 31 * result + getAdType().hashCode();
        result = 31 * result + (clickDestinationUrls != null ? clickDestinationUrls.hashCode() : 0);
        result = 31 * result + (deeplinkUrls != null ? deeplinkUrls.hashCode() : 0);
        result = 31 * result + (viewabilityUrl != null ? viewabilityUrl.hashCode() : 0);
        result = 31 * result + (viewabilityUrls != null ? viewabilityUrls.hashCode() : 0);
        result = 31 * result + (pageViewUrls != null ? pageViewUrls.hashCode() : 0);
        result = 31 * result + (clickUrl != null ? clickUrl.hashCode() : 0);
        result = 31 * result + (backToApplicationUrl != null ? backToApplicationUrl.hashCode() : 0);
        result = 31 * result + (adRequestId != null ? adRequestId.hashCode() : 0);
        // Folds the long into an int: timestamp 0x100000005 XOR its upper half 0x1 is 0x100000004,
        // whose low 32 bits give 4.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    private String contentType;
    /**
     * Public and mutable, unlike the other fields, which change only through parsing or the
     * setters.
     */
    public Size size;
    private Set<String> viewabilityUrls;
    private Set<String> pageViewUrls;
    private String viewabilityUrl;
    private String clickUrl;
    private String backToApplicationUrl;
    private String campaignId;
    private String adRequestId;
    private String creativeId;
    private HashMap<String, String> clickDestinationUrls;
    private HashMap<String, String> deeplinkUrls;
    private boolean responsive;
    /**
     * Holds only 0, 1 or 2 once parsed.
     */
    private int orientation;
    private boolean useExternalBrowser;
    private boolean overviewMode;
    private long timestamp;

}
