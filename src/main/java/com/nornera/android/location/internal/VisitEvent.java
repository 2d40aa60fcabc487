package com.nornera.android.location.internal;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import com.nornera.android.core.internal.JsonException;
import com.nornera.android.core.internal.JsonModel;

public class VisitEvent extends JsonModel {

    /**
     * Unique identifier of this event.
     */
    @JsonField(name = "event_id")
    String eventId;

    /**
     * A set of places modeled back into {@link Place} objects.
     */
    @JsonField(name = "places")
    Set<PlaceData> places;

    /**
     * The type of the event.
     */
    @JsonField(name = "event_type")
    String eventType;

    /**
     * Location data of the event. May be null.
     */
    @JsonField(name = "location")
    LocationData location;

    /**
     * Fills this object from the JSON, then converts it.
     */
    public VisitResult parseEvent(JSONObject responseJson) throws JsonException {
        parseFromJSON(responseJson);

        return toVisitEvent();
    }

    /**
     * Used to create a {@link VisitResult} visit result.
     * @return a {@link VisitResult} visit result.
     */
    VisitResult toVisitEvent() {
        Set<Place> placeSet = new HashSet<>();
        // Throws NullPointerException when "places" is missing from the JSON.
        for (PlaceData place : places) {
            placeSet.add(place.toPlace());
        }

        return new VisitResult.Builder()
                .setPlaceSet(placeSet)
                .setEventId(eventId)
                .setEventType(eventType)
                .setLocation(location != null ? location.toLocation() : null)
                .build();
    }
}
