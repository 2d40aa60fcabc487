/*
 * Empty base payload, extended by the detection and prediction mode events.
 */
package com.nornera.android.location.internal;

import com.nornera.android.location.LocationEventPayload;

public class ModeEvent implements LocationEventPayload
{

  public ModeEvent()
  {
  }
}
