/*
 * Turns a parsed place JSON object into a Place, passing the name, id, label set and user context
 * set through and turning the reliability text into a number.
 */
package com.nornera.android.location.internal;

import java.util.Set;

import com.nornera.android.core.internal.JsonModel;

public class PlaceData extends JsonModel {

    @JsonField(name = "name")
    private String name;
    @JsonField(name = "id")
    private String id;
    @JsonField(name = "reliability")
    private String reliability;
    @JsonField(name = "labels")
    private Set<String> labels;
    @JsonField(name= "user_context")
    private Set<String> userContext;

    Place toPlace(){
        return new Place.Builder()
                .setName(name)
                .setId(id)
                .setLabelSet(labels)
                .setUserContextSet(userContext)
                .setReliability(parseReliability(reliability))
                .build();
    }

    /**
     * Maps LOW to 0, MEDIUM to 1 and HIGH to 2; matching is case-sensitive, so any other text such
     * as "high" falls to the default of 0, the same as LOW.
     */
    static int parseReliability(String reliability){
        switch(reliability){
            case "LOW":
                return 0;
            case "MEDIUM":
                return 1;
            case "HIGH":
                return 2;
            default:
                return 0;
        }
    }
}
