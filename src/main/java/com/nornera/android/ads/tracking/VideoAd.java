/*
 * Video ad: adds the video URL, duration, skip time, pre- and post-roll markup, sound and stream
 * flags, and nested tracking-URL and banner objects to the shared fields. The nested objects are
 * built from their own JSON sub-objects while parsing and turned back into sub-objects by their
 * parseToJSON when writing. Boxed and object fields stay null when their key is missing and are
 * then left out of the output, while the two boolean flags are always written.
 */
package com.nornera.android.ads.tracking;

import com.nornera.android.core.internal.JsonException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAd extends Advertisement {

	/**
	 * getAdType returns "video" whatever contentType is passed.
	 */
	public VideoAd(JSONObject jsonAd, String contentType) throws JsonException {
        super(jsonAd, contentType);
	}

    @Override
    public void parseFromJSON(JSONObject jsonAd) throws JsonException {

        super.parseFromJSON(jsonAd);

        try {

            if (jsonAd.has("video_url")) {
            	this.videoUrl = jsonAd.getString("video_url");
            }

            if (jsonAd.has("video_duration")) {
                this.videoDuration = jsonAd.getInt("video_duration");
            }

            if (jsonAd.has("time_to_skip")) {
                this.timeToSkip = jsonAd.getInt("time_to_skip");
            }

            if (jsonAd.has("post_roll_markup")) {
                this.postRollMarkup = jsonAd.getString("post_roll_markup");
            }

            if (jsonAd.has("pre_roll_markup")) {
                this.preRollMarkup = jsonAd.getString("pre_roll_markup");
            }

            // Both flags default to false when their key is missing and are always written back,
            // so a round trip makes them explicit.
            if (jsonAd.has("autoplay_sound_enabled")) {
                this.autoplaySoundEnabled = jsonAd.getBoolean("autoplay_sound_enabled");
            }

            if (jsonAd.has("stream")) {
                this.stream = jsonAd.getBoolean("stream");
            }

            if (jsonAd.has("video_tracking_urls")) {
                this.videoTrackingUrls = new VideoTrackingUrls(jsonAd.getJSONObject("video_tracking_urls"));
            }
            
            if (jsonAd.has("video_banner")){
            	this.videoBanner = new VideoBanner(jsonAd.getJSONObject("video_banner"));
            }

        } catch (JSONException e) {
            // Only the JSONException's stack trace is copied; its message and cause are not kept.
            JsonException je = new JsonException("Invalid JSONMapping for VideoAd");
            je.setStackTrace(e.getStackTrace());
            throw je;
        }
    }

    /**
     * Any Exception, including one from a nested parseToJSON, is swallowed, so the output keeps
     * whatever keys were written before it.
     */
    public JSONObject parseToJSON() {
        final JSONObject jsonAd = super.parseToJSON();

        try {


            if (this.videoUrl != null) {
                jsonAd.put("video_url", this.videoUrl);
            }


            if (this.videoDuration != null) {
                jsonAd.put("video_duration", this.videoDuration);
            }

            if (this.timeToSkip != null) {
                jsonAd.put("time_to_skip", this.timeToSkip);
            }

            if (this.postRollMarkup != null) {
                jsonAd.put("post_roll_markup", this.postRollMarkup);
            }

            if (this.preRollMarkup != null) {
                jsonAd.put("pre_roll_markup", this.preRollMarkup);
            }

            // Written unconditionally, at false when never parsed.
            jsonAd.put("autoplay_sound_enabled", this.autoplaySoundEnabled);

            jsonAd.put("stream", this.stream);

            if(videoTrackingUrls != null) {
                jsonAd.put("video_tracking_urls", this.videoTrackingUrls.parseToJSON());
            }
            
            if(videoBanner != null){
            	jsonAd.put("video_banner", this.videoBanner.parseToJSON());
            }

        } catch (Exception e) {

        }

        return jsonAd;
    }

	public String getVideoUrl() {
		return videoUrl;
	}

    public String getPostRollMarkup() {
        return postRollMarkup;
    }

    public String getPreRollMarkup() {
        return preRollMarkup;
    }

    public Integer getVideoDuration() {
        return videoDuration;
    }

    public Integer getTimeToSkip() {
        return timeToSkip;
    }

    public VideoTrackingUrls getVideoTrackingUrls() {
        return videoTrackingUrls;
    }
    
    public VideoBanner getVideoBanner(){
    	return this.videoBanner;
    }

    public boolean isAutoplaySoundEnabled(){
        return this.autoplaySoundEnabled;
    }

    public boolean isStream(){
        return this.stream;
    }

    @Override
    public String getAdType() {
        return "video";
    }

    @Override
    public boolean isVideo() {
        return true;
    }

    /**
     * Public and mutable, so other code can change these after parsing; parseToJSON writes their
     * current values.
     */
    public String videoUrl;
    public String postRollMarkup;
    public String preRollMarkup;
    /**
     * Boxed so null can mean the key was absent; parseToJSON skips null values.
     */
    public Integer videoDuration;
    public Integer timeToSkip;
    private boolean autoplaySoundEnabled;
    private boolean stream;
    private VideoTrackingUrls videoTrackingUrls;
    private VideoBanner videoBanner;
}
