/*
 * Read-only access to the location module's services and the core components they were built from.
 * DefaultSdkComponents implements it, and SdkLocator registers and looks up an instance of it.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.internal.Component;
import com.nornera.android.core.internal.CoreComponent;
import com.nornera.android.location.LocationFacade;
import com.nornera.android.location.geofencing.GeofencingManager;

public interface SdkComponents extends Component {

    CoreComponent getCoreComponents();

    AnalyticsEventListener getLocationService();

    LocationConfig getLocationConfig();

    WifiDetailsProvider getDeviceState();

    LocationFacade getLocationFacade();

    GeofencingManager getGeofencingManager();

    LocationController getLocationController();

    NetworkCollector getNetworkCollector();
}
