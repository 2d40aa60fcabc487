/*
 * Models the URL lists an ad reports to at each video event. The annotated list fields are mapped
 * by JsonModel in both directions. Progress events pair a URL with a time string, have no
 * annotation, and are handled here by overriding both parsing and serialisation. Parsing runs in
 * the constructor, and every getter returns the stored list itself.
 */
package com.nornera.android.ads.tracking;

import android.util.Log;

import com.nornera.android.core.internal.JsonException;
import com.nornera.android.core.internal.JsonModel;
import com.nornera.android.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class handling videoTrackingList JSONArray object.
 */
public class VideoTrackingUrls extends JsonModel {
    @JsonModel.ConfigKey(key = "video_click_thru_urls")
    private List<String> clickThruUrls;
    @JsonModel.ConfigKey(key = "video_impression_urls")
    private List<String> impressionUrls;
    @JsonModel.ConfigKey(key = "video_started_urls")
    private List<String> startedUrls;
    @JsonModel.ConfigKey(key = "video_first_quartile_urls")
    private List<String> firstQuartileUrls;
    @JsonModel.ConfigKey(key = "video_midpoint_urls")
    private List<String> midpointUrls;
    @JsonModel.ConfigKey(key = "video_third_quartile_urls")
    private List<String> thirdQuartileUrls;
    @JsonModel.ConfigKey(key = "video_completed_urls")
    private List<String> completedUrls;
    @JsonModel.ConfigKey(key = "video_playing_urls")
    private List<String> playingUrls;
    @JsonModel.ConfigKey(key = "video_paused_urls")
    private List<String> pausedUrls;
    @JsonModel.ConfigKey(key = "video_error_urls")
    private List<String> errorUrls;
    @JsonModel.ConfigKey(key = "video_mute_urls")
    private List<String> muteUrls;
    @JsonModel.ConfigKey(key = "video_unmute_urls")
    private List<String> unmuteUrls;
    @JsonModel.ConfigKey(key = "video_skip_urls")
    private List<String> skipUrls;
    @JsonModel.ConfigKey(key = "video_restart_urls")
    private List<String> restartUrls;
    @JsonModel.ConfigKey(key = "video_time_spent_viewing_urls")
    private List<String> timeSpentViewingUrls;
    /**
     * Each pair holds the URL first and the time second, both as strings; the field stays null
     * when the JSON has no video_progress_urls key.
     */
    private List<Pair<String, String>> progressEvents;

    /**
     * Class constructor.
     *
     * @param videoTrackingUrlsJSON JSONObject
     */
    public VideoTrackingUrls(JSONObject videoTrackingUrlsJSON) throws JsonException {
        // Calls the overriding parseFromJSON below, so progress events are read along with the
        // annotated lists.
        parseFromJSON(videoTrackingUrlsJSON);
    }

    /**
     * Retrieves the videotracking related content and
     * calls the parseProgressUrls method.
     *
     * @param content JSONObject
     * @throws JsonException on json error
     */
    @Override
    public void parseFromJSON(JSONObject content) throws JsonException {
        // The annotated fields are filled first; a failure there propagates before progress
        // parsing begins.
        super.parseFromJSON(content);
        try {
            // Without the key, progressEvents keeps its previous value, which is null on the first
            // parse.
            if (content.has("video_progress_urls")) {
                JSONArray progressEventsJSON = content.getJSONArray("video_progress_urls");
                parseProgressUrls(progressEventsJSON);
            }
        } catch (JSONException e) {
            // A value that is not an array, or an entry lacking either field, surfaces as
            // JsonException.
            throw new JsonException("Invalid JSONMapping for VideoTrackingUrls", e);
        }
    }

    @Override
    public JSONObject parseToJSON() throws JsonException {
        // A failure while writing progress entries is only logged as a warning, so the returned
        // object may lack video_progress_urls while still holding the annotated fields.
        JSONObject json = super.parseToJSON();
        try {
            // A null list writes nothing, matching how parsing treats an absent key; an empty list
            // writes an empty array.
            if (progressEvents != null) {
                json.put("video_progress_urls", toProgressJsonArray());
            }
        } catch (JSONException e) {
            Log.w("VideoTrackingUrls", "VideoTrackingUrls JSONMapping has failed", e);
        }
        return json;
    }

    /**
     * Retrieves the progress events URLs.
     *
     * @param progressEventsJSON JSONArray
     * @throws JSONException on json error
     */
    private void parseProgressUrls(JSONArray progressEventsJSON) throws JSONException {
        // A fresh list replaces any earlier one, so parsing again does not accumulate entries; if
        // an entry fails midway, the partly filled list remains.
        progressEvents = new ArrayList<>();
        for (int i = 0; i < progressEventsJSON.length(); ++i) {
            JSONObject objProgressEvent = progressEventsJSON.getJSONObject(i);
            // For example, an entry with video_progress_url "u" and video_progress_time "t"
            // becomes the pair ("u", "t").
            Pair<String, String> progressUrl = new Pair<>(objProgressEvent.getString("video_progress_url"), objProgressEvent.getString("video_progress_time"));
            progressEvents.add(progressUrl);
        }
    }

    /**
     * Retrieves the progress events urls into a JSONArray.
     *
     * @return JSONArray
     * @throws JSONException on json error
     */
    private JSONArray toProgressJsonArray() throws JSONException {
        JSONArray json = new JSONArray();
        for (Pair<String, String> progress : progressEvents) {
            JSONObject objProgress = new JSONObject();
            // Writes the same two keys that parsing reads, so a parse followed by serialisation
            // keeps each pair and the list order.
            objProgress.put("video_progress_url", progress.getFirst());
            objProgress.put("video_progress_time", progress.getSecond());
            json.put(objProgress);
        }
        return json;
    }

    /**
     * Getters
     */
    public List<String> getClickThruUrls() {
        return clickThruUrls;
    }

    public List<String> getImpressionUrls() {
        return impressionUrls;
    }

    public List<String> getStartedUrls() {
        return startedUrls;
    }

    public List<String> getFirstQuartileUrls() {
        return firstQuartileUrls;
    }

    public List<String> getMidpointUrls() {
        return midpointUrls;
    }

    public List<String> getThirdQuartileUrls() {
        return thirdQuartileUrls;
    }

    public List<String> getCompletedUrls() {
        return completedUrls;
    }

    public List<String> getPlayingUrls() {
        return playingUrls;
    }

    public List<String> getPausedUrls() {
        return pausedUrls;
    }

    public List<String> getErrorUrls() {
        return errorUrls;
    }

    public List<String> getMuteUrls() {
        return muteUrls;
    }

    public List<String> getUnmuteUrls() {
        return unmuteUrls;
    }

    public List<String> getSkipUrls() {
        return skipUrls;
    }

    public List<String> getRestartUrls() {
        return restartUrls;
    }

    public List<String> getTimeSpentViewingUrls() {
        return timeSpentViewingUrls;
    }

    /**
     * Returns the internal list itself, so changes made by a caller alter this object.
     */
    public List<Pair<String, String>> getProgressUrls() {
        return progressEvents;
    }
}
