/*
 * Holds one setting, the idle service lifespan in milliseconds, with a default of three minutes
 * (180000 ms); the no-argument constructor applies reset(), while the Long constructor uses the
 * given value or the same default for null.
 */
package com.nornera.android.location.internal;

import java.util.concurrent.TimeUnit;

/**
 * Defines parameters for the service behavior and it's internal operations.
 */
public final class ServiceConfig
{
    public final static long defaultIdleServiceLifespan = TimeUnit.MINUTES.toMillis(3);

    private long idleServiceLifespan;

    public ServiceConfig()
    {
        reset();
    }

    /**
     * There is no range check, so a zero or negative lifespan is stored as given.
     */
    public ServiceConfig(Long idleServiceLifespan)
    {
        this.idleServiceLifespan = (idleServiceLifespan != null) ? idleServiceLifespan : defaultIdleServiceLifespan;
    }

    public long getIdleServiceLifespan()
    {
        return idleServiceLifespan;
    }

    /**
     * Resets all attributes to their defaults
     */
    protected void reset()
    {
        idleServiceLifespan = defaultIdleServiceLifespan;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServiceConfig that = (ServiceConfig) o;

        return idleServiceLifespan == that.idleServiceLifespan;
    }

    /**
     * Folds the long into an int by XOR of its two 32-bit halves; 180000 fits in the low half and
     * hashes to itself.
     */
    @Override
    public int hashCode()
    {
        return (int) (idleServiceLifespan ^ (idleServiceLifespan >>> 32));
    }

    @Override
    public String toString()
    {
        return "ServiceConfig{" +
                "idleServiceLifespan=" + idleServiceLifespan +
                '}';
    }
}
