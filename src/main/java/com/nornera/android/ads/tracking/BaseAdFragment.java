/*
 * Tracks whether an ad fragment has closed. onFinish sets a flag before delegating to
 * PermissionFragment. onError logs through AdServiceLocator's logger and then finishes. isFinished
 * asks the activity's isFinishing while the fragment is attached and falls back to the flag when
 * it is not.
 */
package com.nornera.android.ads.tracking;

import android.app.Activity;

import com.nornera.android.ads.core.AdSdk;
import com.nornera.android.core.PermissionFragment;

public class BaseAdFragment extends PermissionFragment
{

    private boolean closed = false;

    @Override
    protected void onFinish()
    {
        closed = true;
        super.onFinish();
    }

    @Override
    public void onError(String tag, Throwable th)
    {
        AdServiceLocator.getLogger().logError(tag, th, AdSdk.MODULE);
        onFinish();
    }

    @Override
    protected boolean isFinished()
    {
        // Once attached, the activity's finishing state takes precedence over the flag.
        Activity activity = getActivity();
        if(activity != null)
        {
            return activity.isFinishing();
        }
        return closed;
    }
}
