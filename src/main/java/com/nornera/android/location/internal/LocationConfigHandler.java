/*
 * Read-side contract for the location configuration: a TransmissionHandler that also serves the
 * five configuration sections, plus the endpoint they are fetched from.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.internal.ApiEndpoint;
import com.nornera.android.core.internal.DataConfig;
import com.nornera.android.core.internal.TransmissionHandler;
import com.nornera.android.core.internal.UserApplicationsConfig;

/**
 * <h1>LocationConfigHandler</h1>
 * <p>
 * Interface for configurations imposed on this module.
 */
public interface LocationConfigHandler extends TransmissionHandler
{
    /**
     * Interface fields are implicitly static final, so the endpoint is resolved once when the
     * interface initializes.
     */
    ApiEndpoint CONFIG_FACTORY = ApiEndpoints.getConfigUrl();

    ScanConfig getScanConfig();
    ServiceConfig getServiceConfig();

    UserApplicationsConfig getUaConfig();

    VisitManagerConfig getVisitManagerConfig();

    DataConfig getAnalyticsConfig();
}
