/*
 * Native ad: extends the shared Advertisement fields with text, image URL, call-to-action,
 * expiration and rating fields. The constructor fixes the content type to "native" and runs the
 * parse through the base constructor. parseToJSON adds these keys onto the base object and writes
 * only non-null fields, so a key that was absent or JSON null stays absent after a round trip.
 */
package com.nornera.android.ads.tracking;

import com.nornera.android.core.internal.JsonException;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAd2 extends Advertisement {

    /**
     * Leaves every field null, contentType included, since no parse runs.
     */
    public NativeAd2(){

    }

    /**
     * The base constructor calls this class's parseFromJSON, which runs the base parse before
     * reading the native keys.
     */
    public NativeAd2(JSONObject jsonAd) throws JsonException {
        super(jsonAd, "native");
    }

    @Override
    public void parseFromJSON(JSONObject jsonAd) throws JsonException {

        super.parseFromJSON(jsonAd);

        try {

            // Each key is read only when present and not JSON null, so an explicit null leaves the
            // field null instead of storing anything.
            if(jsonAd.has("title") && !jsonAd.isNull("title")) {
                title = jsonAd.getString("title");
            }

            if(jsonAd.has("description") && !jsonAd.isNull("description")) {
                description = jsonAd.getString("description");
            }

            if(jsonAd.has("highlight_text") && !jsonAd.isNull("highlight_text")) {
                highlightText = jsonAd.getString("highlight_text");
            }

            if (jsonAd.has("icon_url") && !jsonAd.isNull("icon_url")) {
                iconUrl = jsonAd.getString("icon_url");
            }

            if (jsonAd.has("image_url") && !jsonAd.isNull("image_url")) {
                imageUrl = jsonAd.getString("image_url");
            }

            if(jsonAd.has("call_to_action") && !jsonAd.isNull("call_to_action")) {
                callToAction = jsonAd.getString("call_to_action");
            }

            if(jsonAd.has("expiration_text") && !jsonAd.isNull("expiration_text")) {
                expirationText = jsonAd.getString("expiration_text");
            }

            // A null rating is skipped too, like the string keys above, leaving rating unset.
            if(jsonAd.has("rating") && !jsonAd.isNull("rating")) {
                rating = jsonAd.getDouble("rating");
            }

        } catch (JSONException e) {
            throw new JsonException("Invalid JSONMapping for Advertisement", e);
        }

    }

    /**
     * Starts from the base object; a JSONException is swallowed, so a failed put leaves only the
     * keys added before it.
     */
    public JSONObject parseToJSON() {

        final JSONObject jsonAd = super.parseToJSON();

        try {

            if (title != null) {
                jsonAd.put("title", title);
            }

            if (description != null) {
                jsonAd.put("description", description);
            }

            if (highlightText != null) {
                jsonAd.put("highlight_text", highlightText);
            }

            if (iconUrl != null) {
                jsonAd.put("icon_url", iconUrl);
            }

            if (imageUrl != null) {
                jsonAd.put("image_url", imageUrl);
            }

            if (callToAction != null) {
                jsonAd.put("call_to_action", callToAction);
            }

            if (expirationText != null) {
                jsonAd.put("expiration_text", expirationText);
            }

            if (rating != null) {
                jsonAd.put("rating", rating);
            }

        } catch (JSONException e) {

        }

        return jsonAd;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getHighlightText() {
        return highlightText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getExpirationText() {
        return expirationText;
    }

    public Double getRating() {
        return rating;
    }

    @Override
    public String getAdType() {
        return "native";
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    private String title;
    private String description;
    private String highlightText;
    private String iconUrl;
    private String imageUrl;
    private String callToAction;
    private String expirationText;
    /**
     * Boxed so null can mean no rating was supplied; parseToJSON writes it only when non-null.
     */
    private Double rating;

}
