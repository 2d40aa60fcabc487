/*
 * Static access point for the location module's services. setComponents registers an SdkComponents
 * instance with the core DependencyProvider under a fixed key, and each getter looks it up again
 * on every call and returns the matching service. If the lookup path throws NullPointerException,
 * the getter catches it and returns a stub proxy for the requested interface carrying the "must be
 * initiated" message. Callers therefore get an object rather than an exception. Core services are
 * reached through the registered components' getCoreComponents.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.internal.CoreComponent;
import com.nornera.android.core.internal.DependencyProvider;
import com.nornera.android.core.log.ErrorReporter;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionManager;
import com.nornera.android.core.util.ScreenMetrics;
import com.nornera.android.core.util.StubProxy;
import com.nornera.android.location.LocationFacade;
import com.nornera.android.location.geofencing.GeofencingManager;

public class SdkLocator
{

    private static final String TAG = Logger.createTag(SdkLocator.class);

    /**
     * Registers under the same literal key that getComponents reads; the two strings must stay
     * identical.
     */
    public static void setComponents(SdkComponents components)
    {
        DependencyProvider.register("LA8RBAKDSD:PAGFMDLQE34", components);
    }

    public static ErrorReporter getLogger()
    {
        // Any NullPointerException raised inside this call, not only one from a missing
        // registration, also yields the stub.
        try
        {
            return getCoreComponents().getLogger();
        }
        catch (NullPointerException ignored)
        {
            return resolveOrFail(ErrorReporter.class);
        }
    }

    public static PermissionManager getPermissions()
    {
        try
        {
            return getCoreComponents().getPermissions();
        }
        catch (NullPointerException ignored)
        {
            return resolveOrFail(PermissionManager.class);
        }
    }

    /**
     * Returns the core getStorage result, typed as Clock; ProfileDataProvider passes it to the
     * base profile provider.
     */
    public static com.nornera.android.core.internal.Clock getConnectivity()
    {
        try
        {
            return getCoreComponents().getStorage();
        }
        catch (NullPointerException ignored)
        {
            return resolveOrFail(com.nornera.android.core.internal.Clock.class);
        }
    }

    public static com.nornera.android.core.internal.Scheduler getCoreSettings()
    {
        try
        {
            return getCoreComponents().getScheduler();
        }
        catch (NullPointerException ignored)
        {
            return resolveOrFail(com.nornera.android.core.internal.Scheduler.class);
        }
    }

    /**
     * Returns the core getAppInfo result, typed as ScreenMetrics, which ProfileDataProvider also
     * passes to its base.
     */
    public static ScreenMetrics getTaskExecutor()
    {
        try
        {
            return getCoreComponents().getAppInfo();
        }
        catch (NullPointerException ignored)
        {
            return resolveOrFail(ScreenMetrics.class);
        }
    }

    public static AnalyticsEventListener getLocationService()
    {
        try
        {
            return getComponents().getLocationService();
        }
        catch (NullPointerException ignored)
        {
            return resolveOrFail(AnalyticsEventListener.class);
        }
    }

    public static LocationConfig getLocationConfig()
    {
        try
        {
            return getComponents().getLocationConfig();
        }
        catch (NullPointerException ignored)
        {
            return resolveOrFail(LocationConfig.class);
        }
    }

    public static WifiDetailsProvider getDeviceState()
    {
        try
        {
            return getComponents().getDeviceState();
        }
        catch (NullPointerException ignored)
        {
            return resolveOrFail(WifiDetailsProvider.class);
        }
    }

    public static LocationFacade getLocationFacade()
    {
        try
        {
            return getComponents().getLocationFacade();
        }
        catch (NullPointerException ignored)
        {
            return resolveOrFail(LocationFacade.class);
        }
    }

    public static GeofencingManager getGeofencingManager()
    {
        try
        {
            return getComponents().getGeofencingManager();
        }
        catch (NullPointerException ignored)
        {
            return resolveOrFail(GeofencingManager.class);
        }
    }

    public static LocationController getLocationController()
    {
        try
        {
            return getComponents().getLocationController();
        }
        catch (NullPointerException ignored)
        {
            return resolveOrFail(LocationController.class);
        }
    }

    public static NetworkCollector getNetworkCollector()
    {
        try
        {
            return getComponents().getNetworkCollector();
        }
        catch (NullPointerException ignored)
        {
            return resolveOrFail(NetworkCollector.class);
        }
    }

    private static SdkComponents getComponents()
    {
        // If the registered object is not an SdkComponents, this cast throws ClassCastException,
        // which the getters do not catch.
        return (SdkComponents) DependencyProvider.getService("LA8RBAKDSD:PAGFMDLQE34");
    }

    /**
     * The throws clause documents that a missing registration surfaces as NullPointerException,
     * which every caller catches.
     */
    private static CoreComponent getCoreComponents() throws NullPointerException
    {
        return getComponents().getCoreComponents();
    }

    private static <T> T resolveOrFail(Class<T> clazz)
    {
        // Creates a stub implementing clazz through StubProxy, tagged with this class and the
        // initialisation message.
        return StubProxy.createStubProxy(clazz, TAG, "The SDK must be initiated before calling this method.");
    }

}
