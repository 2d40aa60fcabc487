/*
 * Builds and holds one instance of each location-module service, drawing on the core components,
 * as the SdkComponents implementation that SdkLocator hands out. All services are created in the
 * constructor and never replaced, so the getters just return them. Construction order matters
 * where one service takes another: the analytics tracker receives the location config built just
 * before it. Building the location controller also initialises AppContext and launches its worker
 * thread as side effects.
 */
package com.nornera.android.location.internal;

import android.content.Context;

import com.nornera.android.core.internal.CoreComponent;
import com.nornera.android.core.internal.RequestSigner;
import com.nornera.android.core.log.ErrorReporter;
import com.nornera.android.core.permissions.PermissionManager;
import com.nornera.android.core.profile.ProfileManager;
import com.nornera.android.location.DefaultLocationFacade;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.LocationFacade;
import com.nornera.android.location.geofencing.DefaultGeofencingManager;
import com.nornera.android.location.geofencing.GeofencingManager;

public final class DefaultSdkComponents implements SdkComponents
{

    private CoreComponent coreComponents;

    private AnalyticsEventListener locationService;

    private LocationConfig locationConfig;

    private WifiDetailsProvider deviceState;

    private LocationFacade locationFacade;

    private GeofencingManager geofencingManager;

    private LocationController locationController;

    private NetworkCollector networkCollector;

    /**
     * Pulls each core dependency once and passes the same instances to every service below, so
     * logger, clock and database are shared across the module.
     */
    public DefaultSdkComponents(Context context, InLocoOptions options, CoreComponent coreComponents)
    {
        this.coreComponents = coreComponents;

        ErrorReporter logger = coreComponents.getLogger();
        com.nornera.android.core.internal.Clock clock = coreComponents.getStorage();
        RequestSigner database = coreComponents.getDatabase();
        ProfileManager profile = coreComponents.getProfile();
        PermissionManager permissions = coreComponents.getPermissions();
        com.nornera.android.core.internal.Scheduler scheduler = coreComponents.getScheduler();

        // Created first because the analytics tracker below is configured with it.
        this.locationConfig = new DefaultLocationConfig(
                context,
                logger,
                clock,
                database);

        this.locationService = new LocationAnalyticsTracker.Builder()
                .setContext(context)
                .setLocationConfigHandler(locationConfig)
                .setErrorNotifier(logger)
                .setTimeProvider(clock)
                .setDatabase(database)
                .setProfileManager(profile)
                .build();

        this.deviceState = new WifiProvider(context);

        this.locationFacade = new DefaultLocationFacade(context, database, logger);

        this.geofencingManager = new DefaultGeofencingManager(context);

        // Each construction of DefaultSdkComponents initialises AppContext and launches a new
        // worker thread through this call.
        this.locationController = new DefaultLocationController(context, logger, permissions);

        // LocationScheduler serves as the NetworkCollector and is driven by the core scheduler.
        this.networkCollector = new LocationScheduler(context, scheduler);
    }

    @Override
    public CoreComponent getCoreComponents()
    {
        return coreComponents;
    }

    @Override
    public AnalyticsEventListener getLocationService()
    {
        return locationService;
    }

    @Override
    public LocationConfig getLocationConfig()
    {
        return locationConfig;
    }

    @Override
    public WifiDetailsProvider getDeviceState()
    {
        return deviceState;
    }

    @Override
    public LocationFacade getLocationFacade()
    {
        return locationFacade;
    }

    @Override
    public GeofencingManager getGeofencingManager()
    {
        return geofencingManager;
    }

    @Override
    public LocationController getLocationController()
    {
        return locationController;
    }

    @Override
    public NetworkCollector getNetworkCollector()
    {
        return networkCollector;
    }

}
