package com.nornera.android.location.internal;

import com.nornera.android.location.LocationEventPayload;

/**
 * A payload that carries no data.
 */
public class EmptyEvent implements LocationEventPayload
{
}
