/*
 * Adds to TransmissionHandler access to a DataConfig and a ViewabilityConfig. SETTINGS is an
 * interface constant, set once from AdsEndpoints.getConfigUrl() when the interface is initialised.
 */
package com.nornera.android.ads.tracking;

import com.nornera.android.core.internal.ApiEndpoint;
import com.nornera.android.core.internal.TransmissionHandler;
import com.nornera.android.ads.tracking.ViewabilityConfig;

public interface AdComponent extends TransmissionHandler
{

    ApiEndpoint SETTINGS = AdsEndpoints.getConfigUrl();

    DataConfig getTracker();

    ViewabilityConfig getPresenter();

}
