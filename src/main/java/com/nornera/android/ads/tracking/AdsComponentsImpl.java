/*
 * Builds one instance of each ads service from a core component bundle and holds them for the life
 * of this object. The constructor wires the services together in a fixed order, and each getter
 * returns the same stored instance on every call.
 */
package com.nornera.android.ads.tracking;

import android.content.Context;

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.core.AdRequestManager;
import com.nornera.android.ads.core.AdRequestManagerImpl;
import com.nornera.android.ads.core.AdsSettings;
import com.nornera.android.ads.core.AdsSettingsImpl;
import com.nornera.android.ads.notification.AdNotificationManager;
import com.nornera.android.ads.notification.AdNotificationManagerImpl;
import com.nornera.android.core.log.ErrorReporter;
import com.nornera.android.core.internal.Clock;
import com.nornera.android.core.internal.CoreComponent;
import com.nornera.android.core.internal.RequestSigner;

/**
 * Implementation of the AdComponents.
 */
public class AdsComponentsImpl implements AdsComponents {

    private CoreComponent coreComponents;
    private AdEventListener ads;
    private AdComponent configHandler;
    private AdNotificationManager notificationManager;
    private AdRequestManager adsCore;
    private AdsSettings adsSettings;

    /**
     * Class constructor.
     * @param context            Context
     * @param norneRaOptions NorneRaOptions
     * @param coreComponents     CoreComponent
     */
    public AdsComponentsImpl(Context context, NorneRaOptions norneRaOptions, CoreComponent coreComponents) {
        // A null coreComponents throws NullPointerException on the next line, before any service
        // is created.
        this.coreComponents = coreComponents;

        // The logger, clock and signer taken from the core are shared by every service built
        // below; getStorage supplies the Clock and getDatabase the RequestSigner.
        ErrorReporter logger = coreComponents.getLogger();
        Clock clock = coreComponents.getStorage();
        RequestSigner dataSigner = coreComponents.getDatabase();

        // adsCore is created first because the notification manager below takes it as an argument.
        this.adsCore = new AdRequestManagerImpl();
        this.configHandler = new AdsConfigHandler(context, logger, clock, dataSigner);
        // The event reporter receives configHandler as its ad manager, so the config handler must
        // be built before this line or the builder would get null.
        this.ads = new AdEventReporter.EventReporterBuilder().setContext(context).setAdManager(configHandler).setLogger(logger).setTimeProvider(clock).setDispatcher(dataSigner).build();
        this.notificationManager = new AdNotificationManagerImpl(context, adsCore, logger);
        this.adsSettings = new AdsSettingsImpl(context, norneRaOptions, dataSigner, logger);
    }

    @Override
    public CoreComponent getCore() {
        return this.coreComponents;
    }

    @Override
    public AdEventListener getAdsController() {
        return this.ads;
    }

    @Override
    public AdComponent getConfigHandler() {
        return this.configHandler;
    }

    @Override
    public AdNotificationManager getNotificationManager() {
        return this.notificationManager;
    }

    @Override
    public AdRequestManager getAdsCore() {
        return this.adsCore;
    }

    @Override
    public AdsSettings getAdsSettings() {
        return this.adsSettings;
    }

}
