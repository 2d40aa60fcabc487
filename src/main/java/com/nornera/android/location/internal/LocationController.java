/*
 * Contract for registering for location updates, requesting a throttled refresh, and prompting the
 * user for location permission.
 */
package com.nornera.android.location.internal;

import android.app.Activity;

public interface LocationController
{

    public void register();

    public void refresh();

    public void requestLocationPermission(Activity activity, boolean includeBackground);

}
