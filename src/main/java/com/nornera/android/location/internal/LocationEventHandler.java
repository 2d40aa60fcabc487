/*
 * Adapts the generic LocationEventListener callbacks to typed abstract methods. Payloads are cast
 * to ActivityDetectedEvent and go through handleEvent to onEvent, while updates go straight to
 * onUpdate. Subclasses supply onEvent and onUpdate.
 */
package com.nornera.android.location.internal;

import com.nornera.android.location.LocationEventListener;
import com.nornera.android.location.LocationEventPayload;
import com.nornera.android.location.LocationModule;
import com.nornera.android.location.LocationUpdate;

public abstract class LocationEventHandler extends LocationEventListener {
    public LocationEventHandler(LocationModule locationModule) {
        super(locationModule);
    }

    public abstract void onEvent(ActivityDetectedEvent event);

    public abstract void onUpdate(LocationUpdate update);

    public void handleEvent(ActivityDetectedEvent event) {
        onEvent(event);
    }

    @Override
    public void dispatchPayload(LocationEventPayload payload) {
        // A payload that is not an ActivityDetectedEvent throws ClassCastException here.
        handleEvent((ActivityDetectedEvent)payload);
    }

    @Override
    public void dispatchUpdate(LocationUpdate update) {
        onUpdate(update);
    }
}
