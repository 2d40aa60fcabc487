/*
 * Carries a visit event as a LocationEventPayload: an event id, the set of places found, an event
 * type and an Android Location. It is assembled through the nested Builder, and only getPlaceSet
 * and getEventType read it back. equals and hashCode cover all four fields and handle nulls.
 */
package com.nornera.android.location.internal;

import android.location.Location;

import com.nornera.android.location.LocationEventPayload;

import java.util.Set;

public class VisitResult implements LocationEventPayload
{
    private String eventId;
    private Set<Place> placeSet;
    private String eventType;
    private Location location;

    public Set<Place> getPlaceSet()
    {
        return placeSet;
    }

    public String getEventType()
    {
        return eventType;
    }

    /**
     * Public, so a VisitResult can also be made by passing a Builder straight to the constructor;
     * any field left unset on the builder stays null.
     */
    public VisitResult(Builder builder)
    {
        eventId = builder.eventId;
        // The place set is stored by reference. Later changes to that set show through in
        // getPlaceSet, equals and hashCode.
        placeSet = builder.placeSet;
        eventType = builder.eventType;
        location = builder.location;
    }

    public static class Builder
    {
        private String eventId;
        private Set<Place> placeSet;
        private String eventType;
        private Location location;

        public Builder setEventId(String eventId)
        {
            this.eventId = eventId;
            return this;
        }

        public Builder setPlaceSet(Set<Place> placeSet)
        {
            this.placeSet = placeSet;
            return this;
        }

        public Builder setEventType(String type)
        {
            this.eventType = type;
            return this;
        }

        public Builder setLocation(Location location)
        {
            this.location = location;
            return this;
        }

        public VisitResult build()
        {
            return new VisitResult(this);
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        VisitResult that = (VisitResult) o;

        if (eventId != null ? !eventId.equals(that.eventId) : that.eventId != null)
        {
            return false;
        }
        if (placeSet != null ? !placeSet.equals(that.placeSet) : that.placeSet != null)
        {
            return false;
        }
        if (eventType != null ? !eventType.equals(that.eventType) : that.eventType != null)
        {
            return false;
        }
        return location != null ? location.equals(that.location) : that.location == null;
    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals with 0 for each null, so results that are equal under
        // equals always share a hash.
        int result = eventId != null ? eventId.hashCode() : 0;
        result = 31 * result + (placeSet != null ? placeSet.hashCode() : 0);
        result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "VisitResult{" + "eventId='" + eventId + '\'' + ", placeSet=" + placeSet + ", eventType='" + eventType + '\'' + ", location=" + location
                + '}';
    }
}
