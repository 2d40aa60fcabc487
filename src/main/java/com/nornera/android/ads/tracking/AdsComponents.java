package com.nornera.android.ads.tracking;

import com.nornera.android.ads.core.AdRequestManager;
import com.nornera.android.ads.core.AdsSettings;
import com.nornera.android.ads.notification.AdNotificationManager;
import com.nornera.android.core.internal.Component;
import com.nornera.android.core.internal.CoreComponent;

/**
 * An interface that defines the SDK components.
 */
public interface AdsComponents extends Component {

    /**
     * Returns the core components.
     *
     * @return CoreComponent
     */
    CoreComponent getCore();

    /**
     * Returns the ads controller.
     *
     * @return AdEventListener
     */
    AdEventListener getAdsController();

    /**
     * Returns the config handler.
     *
     * @return AdComponent
     */
    AdComponent getConfigHandler();

    /**
     * Returns the notification manager.
     *
     * @return AdNotificationManager
     */
    AdNotificationManager getNotificationManager();

    /**
     * Returns the ads core.
     *
     * @return AdRequestManager
     */
    AdRequestManager getAdsCore();

    /**
     * Returns the ads settings.
     *
     * @return AdsSettings
     */
    AdsSettings getAdsSettings();
}
