/*
 * Holds the idle location sample from idle_serv_ls, which toConfig wraps, null included, in a
 * ServiceConfig.
 */
package com.nornera.android.location.internal;

import com.nornera.android.core.internal.JsonModel;

public class ServiceConfig2 extends JsonModel
{
    @ConfigKey(key = "idle_serv_ls")
    private Long idleLocationSample;

    public ServiceConfig toConfig()
    {
        return new ServiceConfig(idleLocationSample);
    }

    public void reset()
    {
        this.idleLocationSample = null;
    }

}
