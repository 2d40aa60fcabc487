package com.nornera.android.location.internal;

import java.util.HashSet;
import java.util.Set;

import com.nornera.android.core.internal.JsonException;
import com.nornera.android.core.internal.JsonModel;

import org.json.JSONObject;

/**
 * Wraps a server response whose "results" array holds visit events.
 */
public class EventsResponse extends JsonModel {

    @JsonField(name = "results")
    Set<VisitEvent> results;

    public Set<VisitResult> parseEvents(JSONObject responseJson) throws JsonException {
        parseFromJSON(responseJson);

        return collectEvents();
    }

    /**
     * Collects the events of this response.
     * @return A set of {@link VisitResult} representing the events of this response.
     */
    private Set<VisitResult> collectEvents() {
        Set<VisitResult> eventSet = new HashSet<>();
        // Yields an empty set if "results" was absent from the parsed JSON.
        if (results != null) {
            for (VisitEvent event : results) {
                eventSet.add(event.toVisitEvent());
            }
        }
        return eventSet;
    }
}
