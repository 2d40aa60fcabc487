/*
 * Builds an Intent that opens the calendar's insert-event screen, copying fields from a
 * CalendarEvent into CalendarContract extras. A null argument yields a bare insert intent with no
 * extras. With settings, the start time is always read, and each other field is added only when it
 * is non-null.
 */
package com.nornera.android.ads.tracking;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.provider.CalendarContract;

public final class CalendarEventIntents {

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static Intent createCalendarEventIntent(CalendarEvent calendarEventSettings) {
        Intent i = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
        // NEW_TASK lets the intent be started from a non-Activity context, and NO_HISTORY keeps
        // the calendar screen off the back stack once the user leaves it.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);

        // The availability mapping below is case-sensitive: only the exact string "opaque" marks
        // the event busy, and any other non-null value, such as "transparent" or "Opaque", marks
        // it free.
        if (calendarEventSettings != null)
        {
            // Begin time
            i.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendarEventSettings.getStart().getTime());

            // End time
            if (calendarEventSettings.getEnd() != null)
                i.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendarEventSettings.getEnd().getTime());

            // Title
            if (calendarEventSettings.getSummary() != null)
                i.putExtra(CalendarContract.Events.TITLE, calendarEventSettings.getSummary());

            // Description
            if (calendarEventSettings.getDescription() != null)
                i.putExtra(CalendarContract.Events.DESCRIPTION, calendarEventSettings.getDescription());

            // Event Location
            if (calendarEventSettings.getLocation() != null)
                i.putExtra(CalendarContract.Events.EVENT_LOCATION, calendarEventSettings.getLocation());

            // Event status
            if (calendarEventSettings.getStatus() != null)
                i.putExtra(CalendarContract.Events.STATUS, calendarEventSettings.getStatus());

            // Availability
            if (calendarEventSettings.getTransparency() != null)
                i.putExtra(CalendarContract.Events.AVAILABILITY,
                        !calendarEventSettings.getTransparency().equals("opaque")
                                ? CalendarContract.Events.AVAILABILITY_FREE
                                : CalendarContract.Events.AVAILABILITY_BUSY
                );

            // Recurrence
            if (calendarEventSettings.getRecurrence() != null)
            {
                // Both recurrence extras come from the same recurrence object: RecurrenceRules
                // builds the rule and ExceptionDates builds the excluded dates.
                i.putExtra(CalendarContract.Events.RRULE, RecurrenceRules.toRRule(calendarEventSettings.getRecurrence()));
                i.putExtra(CalendarContract.Events.EXDATE, ExceptionDates.toExDate(calendarEventSettings.getRecurrence()));
            }
        }

        return i;
    }

}
