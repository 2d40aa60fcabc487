package com.nornera.android.ads.tracking;

import com.nornera.android.ads.core.AdRequestManager;
import com.nornera.android.ads.core.AdsSettings;
import com.nornera.android.ads.notification.AdNotificationManager;
import com.nornera.android.core.log.ErrorReporter;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionManager;
import com.nornera.android.core.internal.Clock;
import com.nornera.android.core.internal.CoreComponent;
import com.nornera.android.core.internal.DependencyProvider;
import com.nornera.android.core.util.DeviceInfo;
import com.nornera.android.core.util.ScreenMetrics;
import com.nornera.android.core.util.StubProxy;

/**
 * This class is responsible for keeping track of all SDK shared components
 * and providing them to the necessary classes and during start up.
 */
public class AdServiceLocator {

    private static final String TAG = Logger.getTag(AdServiceLocator.class);
    /**
     * register and every lookup must use this same key.
     */
    private static final String token = "K6H24J55:009DNSGAS";

    /**
     * Register all the components
     */
    public static void register(AdsComponents components) {
        // Until this runs, every getter below returns a stub instead of a real component.
        DependencyProvider.register(token, components);
    }

    /**
     * Gets the Logger or an empty (mock) instance if it was never defined.
     *
     * @return The Logger.
     */
    public static ErrorReporter getLogger() {
        // A NullPointerException while reaching the component, with nothing registered or no core,
        // falls back to a stub; every getter here follows this pattern.
        try {
            return getCoreComponents().getLogger();
        } catch (NullPointerException e) {
            return getOrFail(ErrorReporter.class);
        }
    }

    /**
     * Gets the PermissionManager or an empty (mock) instance if it was never defined.
     *
     * @return The PermissionManager.
     */
    public static PermissionManager getPermissions() {
        try {
            return getCoreComponents().getPermissions();
        } catch (NullPointerException e) {
            return getOrFail(PermissionManager.class);
        }
    }

    /**
     * Gets the Storage or an empty (mock) instance if it was never defined.
     *
     * @return The Storage.
     */
    public static Clock getStorage() {
        try {
            return getCoreComponents().getStorage();
        } catch (NullPointerException e) {
            return getOrFail(Clock.class);
        }
    }

    /**
     * Gets the Utilities or an empty (mock) instance if it was never defined.
     *
     * @return The Utilities.
     */
    public static DeviceInfo getUtilities() {
        // Returns the core's DeviceInfo, while getDeviceInfo below returns the ScreenMetrics from
        // getAppInfo.
        try {
            return getCoreComponents().getDeviceInfo();
        } catch (NullPointerException e) {
            return getOrFail(DeviceInfo.class);
        }
    }

    /**
     * Gets the DeviceInfo or an empty (mock) instance if it was never defined.
     *
     * @return The DeviceInfo.
     */
    public static ScreenMetrics getDeviceInfo() {
        try {
            return getCoreComponents().getAppInfo();
        } catch (NullPointerException e) {
            return getOrFail(ScreenMetrics.class);
        }
    }

    /**
     * Gets the AdsController or an empty (mock) instance if it was never defined.
     *
     * @return The AdsController.
     */
    public static AdEventListener getAdsController() {
        try {
            // Read from the ads components directly, not through the core.
            return getComponents().getAdsController();
        } catch (NullPointerException e) {
            return getOrFail(AdEventListener.class);
        }
    }

    /**
     * Gets the AdsConfigHandler or an empty (mock) instance if it was never defined.
     *
     * @return The AdsConfigHandler.
     */
    public static AdComponent getAdsConfigHandler() {
        try {
            return getComponents().getConfigHandler();
        } catch (NullPointerException e) {
            return getOrFail(AdComponent.class);
        }
    }

    /**
     * Gets the notification manager or an empty (mock) instance if it was never defined.
     *
     * @return The notification manager.
     */
    public static AdNotificationManager getNotificationManager() {
        try {
            return getComponents().getNotificationManager();
        } catch (NullPointerException e) {
            return getOrFail(AdNotificationManager.class);
        }
    }

    /**
     * Gets the ads settings or an empty (mock) instance if it was never defined.
     *
     * @return The ads settings.
     */
    public static AdsSettings getAdsSettings() {
        try {
            return getComponents().getAdsSettings();
        } catch (NullPointerException e) {
            return getOrFail(AdsSettings.class);
        }
    }

    /**
     * Gets the AdsCore or an empty (mock) instance if it was never defined.
     *
     * @return The AdsCore.
     */
    public static AdRequestManager getAdsCore() {
        try {
            return getComponents().getAdsCore();
        } catch (NullPointerException e) {
            return getOrFail(AdRequestManager.class);
        }
    }

    private static AdsComponents getComponents() {
        // Whatever is registered under the key must be an AdsComponents; a ClassCastException is
        // not caught by the getters.
        return (AdsComponents) DependencyProvider.getService(token);
    }

    /**
     * Declared so callers see that they depend on this exception to fall back to a stub.
     */
    private static CoreComponent getCoreComponents() throws NullPointerException {
        return getComponents().getCore();
    }

    private static <T> T getOrFail(Class<T> returnType) {
        // The stub carries this tag and a message saying the SDK must be initiated first.
        return StubProxy.createStubProxy(returnType, TAG, "The SDK must be initiated before calling this method.");
    }
}
