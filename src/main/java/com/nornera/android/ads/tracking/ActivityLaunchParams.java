/*
 * Carries what is needed to start an ad screen: the factory that builds its fragment, a theme
 * resource id, an optional extras Bundle and the activity class to launch. The shorter
 * constructors default the extras to null and the class to AdActivity. The Bundle reference is
 * stored as given.
 */
package com.nornera.android.ads.tracking;

import android.os.Bundle;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.core.util.FragmentFactory;

public class ActivityLaunchParams
{

    private final FragmentFactory factory;
    private final int themeResId;
    private final Bundle extras;
    private final Class<?> activityClass;

    public ActivityLaunchParams(FragmentFactory factory, int themeResId)
    {
        this(factory, themeResId, null, AdActivity.class);
    }

    public ActivityLaunchParams(FragmentFactory factory, int themeResId, Bundle extras)
    {
        this(factory, themeResId, extras, AdActivity.class);
    }

    /**
     * Every other constructor delegates here. No argument is checked for null.
     */
    public ActivityLaunchParams(FragmentFactory factory, int themeResId, Bundle extras, Class<?> activityClass)
    {
        this.factory = factory;
        this.themeResId = themeResId;
        this.extras = extras;
        this.activityClass = activityClass;
    }

    public FragmentFactory getFactory()
    {
        return factory;
    }

    public int getThemeResId()
    {
        return themeResId;
    }

    public Bundle getExtras()
    {
        return extras;
    }

    public Class<?> getActivityClass()
    {
        return activityClass;
    }
}
