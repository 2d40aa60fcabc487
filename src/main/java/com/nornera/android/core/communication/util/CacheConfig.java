/*
 * Describes how a request uses a cache: a key, one of three modes, and the CacheManager to use.
 * getDisabledConfig gives a DISABLED config with no key or manager, which HttpRequestParams uses
 * by default.
 */
package com.nornera.android.core.communication.util;

import com.nornera.android.core.communication.cache.CacheManager;

public class CacheConfig
{
    private String key;

    private Type type;

    private CacheManager cacheManager;

    private CacheConfig( Type type )
    {
        this.type = type;
    }

    public CacheConfig( String key, Type type, CacheManager cacheManager )
    {
        this.key = key;
        this.type = type;
        this.cacheManager = cacheManager;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey( String key )
    {
        this.key = key;
    }

    public Type getType()
    {
        return type;
    }

    public void setType( Type type )
    {
        this.type = type;
    }

    public CacheManager getCacheManager()
    {
        return cacheManager;
    }

    /**
     * Only DEFAULT counts as enabled; FORCE_UPDATE returns false here.
     */
    public boolean isEnabled()
    {
        return getType() == Type.DEFAULT;
    }

    public static CacheConfig getDisabledConfig()
    {
        return new CacheConfig( Type.DISABLED );
    }


    public enum Type
    {
        DISABLED, DEFAULT, FORCE_UPDATE
    }

}
