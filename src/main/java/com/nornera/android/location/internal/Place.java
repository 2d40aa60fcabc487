/*
 * Describes a detected place: an id, a name, a label set, a user context set and a reliability
 * score. A place is built only through the nested Builder. ShoppingScanFilter reads getLabelSet
 * and HomeWorkScanFilter reads getUserContextSet to decide a match. equals and hashCode cover all
 * five fields, so two places that differ only in reliability are separate members of a Set<Place>.
 */
package com.nornera.android.location.internal;

import java.util.Set;

public class Place
{
    private String id;
    private String name;
    private Set<String> labelSet;
    private Set<String> userContextSet;
    private int reliability;

    /**
     * The sets are kept as the references given to the builder, not copied. Changing a set after
     * build therefore also changes this place's equality and hash.
     */
    private Place(Builder builder)
    {
        id = builder.id;
        name = builder.name;
        labelSet = builder.labelSet;
        reliability = builder.reliability;
        userContextSet = builder.userContextSet;
    }

    public Set<String> getLabelSet()
    {
        return labelSet;
    }

    public Set<String> getUserContextSet()
    {
        return userContextSet;
    }

    public static class Builder
    {
        private String id;
        private String name;
        private Set<String> labelSet;
        private Set<String> userContextSet;
        /**
         * Starts at 0, so a place built without setReliability has reliability 0 rather than an
         * unset marker.
         */
        private int reliability = 0;

        public Builder setId(String id)
        {
            this.id = id;
            return this;
        }

        public Builder setName(String name)
        {
            this.name = name;
            return this;
        }

        public Builder setLabelSet(Set<String> labelSet)
        {
            this.labelSet = labelSet;
            return this;
        }

        public Builder setUserContextSet(Set<String> userContextSet)
        {
            this.userContextSet = userContextSet;
            return this;
        }

        public Builder setReliability(int reliability)
        {
            this.reliability = reliability;
            return this;
        }

        public Place build()
        {
            return new Place(this);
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

        Place place = (Place) o;

        if (reliability != place.reliability)
        {
            return false;
        }
        if (id != null ? !id.equals(place.id) : place.id != null)
        {
            return false;
        }
        if (name != null ? !name.equals(place.name) : place.name != null)
        {
            return false;
        }
        // Sets compare by contents, so the order in which labels were added plays no part.
        if (labelSet != null ? !labelSet.equals(place.labelSet) : place.labelSet != null)
        {
            return false;
        }
        return userContextSet != null ? userContextSet.equals(place.userContextSet) : place.userContextSet == null;
    }

    @Override
    public int hashCode()
    {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (labelSet != null ? labelSet.hashCode() : 0);
        result = 31 * result + (userContextSet != null ? userContextSet.hashCode() : 0);
        result = 31 * result + reliability;
        return result;
    }

    @Override
    public String toString()
    {
        return "Place{" + "id='" + id + '\'' + ", name='" + name + '\'' + ", labelSet=" + labelSet + ", userContextSet=" + userContextSet
                + ", reliability=" + reliability + '}';
    }
}
