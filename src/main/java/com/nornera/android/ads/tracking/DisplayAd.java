/*
 * Display ad: the shared Advertisement fields plus an optional markup string, read from and
 * written to the same JSON object as the base fields.
 */
package com.nornera.android.ads.tracking;

import com.nornera.android.ads.util.Strings;
import com.nornera.android.core.internal.JsonException;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayAd extends Advertisement {

    public DisplayAd(){

    }

	/**
	 * contentType is stored as given; getAdType still returns "display" whatever it is.
	 */
	public DisplayAd(JSONObject jsonAd, String contentType) throws JsonException {
        super(jsonAd, contentType);
	}
	
    @Override
    public void parseFromJSON(JSONObject jsonAd) throws JsonException {
    	
        super.parseFromJSON(jsonAd);        
    	
    	try {

            if (jsonAd.has("markup")) {
                this.markup = jsonAd.getString("markup");
            }

    	} catch (JSONException e) {
            // The thrown JsonException carries the JSONException's stack trace but not its message
            // or cause.
            JsonException je = new JsonException("Invalid JSONMapping for Advertisement");
            je.setStackTrace(e.getStackTrace());
            throw je;
    	}
    }

    /**
     * markup is added only when non-null, and any failure while adding it is swallowed, leaving
     * the base keys in place.
     */
    public JSONObject parseToJSON() {
        final JSONObject jsonAd = super.parseToJSON();
        try {
            if (this.markup != null) {
                jsonAd.put("markup", this.markup);
            }
        } catch (Exception e) {

        }
        return jsonAd;
    }

	public boolean hasMarkup(){
		return Strings.hasValue(this.markup);
	}
	
	public String getMarkup(){
		return this.markup;
	}

    public String getAdType() {
        return "display";
    }

    public boolean isVideo() {
        return false;
    }

    public String markup;

}
