/*
 * Callback interface that receives a LocationStatus.
 */
package com.nornera.android.location.internal;

import com.nornera.android.location.LocationStatus;

public interface StatusListener
{
    void onStatus(LocationStatus locationStatus);
}
