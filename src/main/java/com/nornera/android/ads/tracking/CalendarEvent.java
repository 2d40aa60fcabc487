package com.nornera.android.ads.tracking;

import com.nornera.android.core.internal.IsoDateFormat;
import com.nornera.android.core.util.ObjectConverter;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.Map;

/**
 * Class that represents a calendar event.
 */
public class CalendarEvent
{
    private String identifier;
    private String description;
    private String location;
    private String summary;
    private Date start;
    private Date end;
    private String status;
    private String transparency;
    private RecurrenceRule recurrence;
    private String reminder;

    /**
     * Every setter runs before the required-field check. An invalid status, transparency or
     * recurrence value therefore throws InvalidParameterException even when start or description
     * is also missing. InvalidParameterException extends IllegalArgumentException, so one catch of
     * IllegalArgumentException covers both failures. A null map throws NullPointerException.
     */
    public static CalendarEvent fromMap(Map<String, Object> properties)
    {
        CalendarEvent event = new CalendarEvent();

        event.setDescription(ObjectConverter.toText(properties.get("description")));
        event.setLocation(ObjectConverter.toText(properties.get("location")));
        event.setSummary(ObjectConverter.toText(properties.get("summary")));
        event.setStart(ObjectConverter.toDate(properties.get("start"), IsoDateFormat.getPatterns()));
        event.setEnd(ObjectConverter.toDate(properties.get("end"), IsoDateFormat.getPatterns()));
        event.setTransparency(ObjectConverter.toText(properties.get("transparency")));
        event.setStatus(ObjectConverter.toText(properties.get("status")));
        // Reads the recurrence keys from the same flat map, not from a nested object. The rule is
        // always non-null here, even when no frequency is given.
        event.setRecurrence(RecurrenceRule.fromMap(properties));
        event.setReminder(ObjectConverter.toText(properties.get("reminder")));

        // Both start and description must be non-null. An empty description passes.
        if (!event.hasRequiredFields())
        {
            throw new IllegalArgumentException("Missing required fields: 'start' or 'description'");
        }

        return event;
    }

    /**
     * Returns the event description.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Sets the event description.
     *
     * @param description The description.
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Returns the event start date.
     */
    public Date getStart()
    {
        return start;
    }

    /**
     * Sets the event start date.
     *
     * @param start The start date.
     */
    public void setStart(Date start)
    {
        this.start = start;
    }

    /**
     * Returns the event end date.
     */
    public Date getEnd()
    {
        return end;
    }

    /**
     * Sets the event end date.
     *
     * @param end The end date.
     */
    public void setEnd(Date end)
    {
        this.end = end;
    }

    /**
     * Returns the event location.
     */
    public String getLocation()
    {
        return location;
    }

    /**
     * Sets the event location.
     *
     * @param location The location.
     */
    public void setLocation(String location)
    {
        this.location = location;
    }

    /**
     * Returns the event summary.
     */
    public String getSummary()
    {
        return summary;
    }

    /**
     * Sets the event summary.
     *
     * @param summary The summary.
     */
    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    /**
     * Returns the event status.
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * Sets the event status. Valid values are 'cancelled', 'confirmed', 'pending' or 'tentative'.
     *
     * @param status The status.
     */
    void setStatus(String status)
    {
        // Null is accepted and clears the status. Any other value must match one of the four names
        // exactly, including case.
        if (status != null &&
            !status.equals("cancelled") &&
            !status.equals("confirmed") &&
            !status.equals("pending") &&
            !status.equals("tentative"))
        {
            throw new InvalidParameterException(
                    "Invalid parameter: " + status + ". " +
                    "Expected values: 'cancelled', 'confirmed', 'pending' or 'tentative'.");
        }

        this.status = status;
    }

    /**
     * Returns the event transparency.
     */
    public String getTransparency()
    {
        return transparency;
    }

    /**
     * Sets the event transparency. Valid values are 'opaque' or 'transparent'.
     *
     * @param transparency The transparency.
     *
     */
    void setTransparency(String transparency)
    {
        // Null is accepted and clears the transparency. Any other value must be exactly "opaque"
        // or "transparent".
        if (transparency != null &&
            !transparency.equals("opaque") &&
            !transparency.equals("transparent"))
        {
            throw new InvalidParameterException(
                    "Invalid parameter: " + transparency + ". " +
                    "Expected values: 'opaque' or 'transparent'.");
        }

        this.transparency = transparency;
    }

    /**
     * Returns information about the recurrence rule for the event.
     */
    public RecurrenceRule getRecurrence()
    {
        return recurrence;
    }

    /**
     * Sets information about the recurrence rule for the event.
     *
     * @param recurrence The recurrence rule.
     */
    void setRecurrence(RecurrenceRule recurrence)
    {
        this.recurrence = recurrence;
    }

    /**
     * Sets the event reminder information.
     *
     * @param reminder The reminder information.
     */
    void setReminder(String reminder)
    {
        this.reminder = reminder;
    }

    /**
     * Verifies if the event contains all the required fields: start date and description.
     */
    public boolean hasRequiredFields()
    {
        // Only checks for null, so an empty description still counts as present.
        return getStart() != null && getDescription() != null;
    }

    /**
     * Compares every field, including reminder and identifier, which have no public getter. The
     * Date fields are stored as passed, so changing a Date after setting it changes equality and
     * the hash.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CalendarEvent that = (CalendarEvent) o;

        if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null)
            return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (location != null ? !location.equals(that.location) : that.location != null)
            return false;
        if (summary != null ? !summary.equals(that.summary) : that.summary != null) return false;
        if (start != null ? !start.equals(that.start) : that.start != null) return false;
        if (end != null ? !end.equals(that.end) : that.end != null) return false;
        if (status != null ? !status.equals(that.status) : that.status != null) return false;
        if (transparency != null ? !transparency.equals(that.transparency) : that.transparency != null)
            return false;
        if (recurrence != null ? !recurrence.equals(that.recurrence) : that.recurrence != null)
            return false;
        return reminder != null ? reminder.equals(that.reminder) : that.reminder == null;
    }

    /**
     * Must cover the same fields as equals. Adding a field to one without the other breaks
     * hash-based collections.
     */
    @Override
    public int hashCode()
    {
        int result = identifier != null ? identifier.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (start != null ? start.hashCode() : 0);
        result = 31 * result + (end != null ? end.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (transparency != null ? transparency.hashCode() : 0);
        result = 31 * result + (recurrence != null ? recurrence.hashCode() : 0);
        result = 31 * result + (reminder != null ? reminder.hashCode() : 0);
        return result;
    }
}
