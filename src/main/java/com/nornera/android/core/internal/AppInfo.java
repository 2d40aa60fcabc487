/*
 * Stores one app id and persists it through the inherited save and restore. The constructor that
 * takes an id assigns it and saves right away, while the constructor without one fills the object
 * by restoring. The nested factory builds anonymous subclasses that supply getUniqueName from a
 * captured name, with one method per constructor.
 */
package com.nornera.android.core.internal;

import android.content.Context;

/**
 * Holder of common app information.
 */
public abstract class AppInfo extends Persistable
{
	private final static int VERSION = 0;

    private final static long serialVersionUid = 7471505250361787152L;

    /**
     * Persisted under the config key "app_id".
     */
    @ConfigKey(key = "app_id")
    private String appId;

    public AppInfo(Context context, String appId)
    {
        super(VERSION);
        this.appId = appId;
        save(context);
    }

    public AppInfo(Context context)
    {
        super(VERSION);
        restore(context);
    }

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(Context context, String appId)
    {
        // A null id is ignored, so nothing changes and nothing is saved.
        if (appId != null)
        {
            this.appId = appId;
            save(context);
        }
    }

	@Override
	protected void onUpgrade(int oldVersion, String serialVersion) {

	}

	@Override
	protected void onDowngrade(int newVersion, String serialVersion) {

	}

    @Override
    public boolean clear(Context context) {
        return super.clear(context);
    }

    @Override
    public synchronized boolean restore(Context context) {
        return super.restore(context);
    }

    public final static class AppInfoFactory
    {
        /**
         * Restores from storage instead of taking a new id.
         */
        public static AppInfo restore(final Context context, final String uniqueName) {
            return new AppInfo(context) {
                public String getUniqueName() {
                    return uniqueName;
                }
            };
        }

        /**
         * Assigns the given id and saves it at once.
         */
        public static AppInfo create(final Context context, final String uniqueName, String appId) {
            return new AppInfo(context, appId) {
                public String getUniqueName() {
                    return uniqueName;
                }
            };
        }
    }
}
