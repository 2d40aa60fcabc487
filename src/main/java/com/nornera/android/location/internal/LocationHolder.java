/*
 * Wraps a LocationEventHandler as a LocationEventPayload, so the handler can be passed where a
 * payload is expected and read back through getConfig.
 */
package com.nornera.android.location.internal;

import com.nornera.android.location.LocationEventPayload;

public class LocationHolder implements LocationEventPayload
{
  private LocationEventHandler config;

  public LocationHolder(LocationEventHandler config)
  {
    this.config = config;
  }

  public LocationEventHandler getConfig()
  {
    return config;
  }
}
