/*
 * Notification ad: adds title, description, icon and image URLs, an HTML URL, markup, and sound
 * and vibration flags to the shared fields. Parsing reads each key leniently, so missing keys
 * leave nulls or the true defaults, and then moves the image URL into the icon slot when no icon
 * URL was given. parseToJSON writes back only the non-null values on top of the base object.
 */
package com.nornera.android.ads.tracking;

import com.nornera.android.core.internal.JsonException;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAd extends Advertisement {

	public NotificationAd(JSONObject jsonAd) throws JsonException {
        super(jsonAd, "notification");
	}
	
    @Override
    public void parseFromJSON(JSONObject jsonAd) throws JsonException {
    	    	
        super.parseFromJSON(jsonAd);        
    	
        // The null fallback leaves each of these fields null when its key is absent.
        this.title = jsonAd.optString("title", null);
        this.description = jsonAd.optString("description", null);
        this.htmlUrl = jsonAd.optString("html_url",null); 
        
        try{
        	// A JSONException here is swallowed, leaving markup null instead of failing the whole
        	// parse.
        	if(jsonAd.has("markup"))
                this.markup = jsonAd.getString("markup");
        }catch (JSONException el){}
        this.iconUrl = jsonAd.optString("icon_url", null);
        this.imageUrl = jsonAd.optString("image_url", null);

        // Both flags default to true when their key is absent.
        this.soundEnabled = jsonAd.optBoolean("sound_enabled", true);
        this.vibrationEnabled = jsonAd.optBoolean("vibration_enabled", true);
                
        if (this.iconUrl == null){
			// Without an icon URL, the image URL is used as the icon instead
			this.iconUrl = this.imageUrl;
			// Example: with only image_url "a" given, iconUrl becomes "a" and imageUrl null, so
			// parseToJSON later writes only icon_url.
			this.imageUrl = null;
        }
    }
    
    public JSONObject parseToJSON() {

        final JSONObject jsonAd = super.parseToJSON();

        try {
            // putOpt skips null values, so unset fields are not written; the two boolean flags are
            // always written because they are never null.
            jsonAd.putOpt("title", this.title);
            jsonAd.putOpt("description", this.description);
            jsonAd.putOpt("icon_url", this.iconUrl);
            jsonAd.putOpt("image_url", this.imageUrl);
            jsonAd.putOpt("html_url", this.htmlUrl);
            if(this.markup != null)
                jsonAd.put("markup", this.markup);
            jsonAd.putOpt("sound_enabled", this.soundEnabled);
            jsonAd.putOpt("vibration_enabled", this.vibrationEnabled);
        } catch (Exception e) {

        }

        return jsonAd;

    }
    
	public String getIconUrl(){
		return this.iconUrl;
	}
	
	public String getImageUrl(){
		return this.imageUrl;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public String getDescription(){
		return this.description;
	}
	
	public String getHtmlUrl(){
		return this.htmlUrl;
	}
	
	public String getMarkup(){
		return this.markup;
	}
	
	public boolean isSoundEnabled(){
		return this.soundEnabled;
	}
	
	public boolean isVibrationEnabled(){
		return this.vibrationEnabled;
	}
	
    public String getAdType() {
        return "notification";
    }

    @Override
    public boolean isVideo() {
        return false;
    }
    
	private String iconUrl;
	private String imageUrl;
	private String title;
	private String description;
	private String htmlUrl;
	private String markup;
	private boolean soundEnabled;
	private boolean vibrationEnabled;
}
