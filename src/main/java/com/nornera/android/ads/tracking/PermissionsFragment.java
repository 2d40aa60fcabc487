/*
 * Routes permission callbacks to the SDK's shared services. Errors and uncaught exceptions are
 * logged under the PERMISSIONS type, and permission results go to the PermissionManager from
 * AdServiceLocator, which supplies stub objects when no components are registered.
 */
package com.nornera.android.ads.tracking;

import android.app.Activity;
import android.os.Bundle;

import com.nornera.android.core.PermissionFragment;
import com.nornera.android.core.errors.ErrorType;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionCallbacks;
import com.nornera.android.core.util.FragmentFactory;

/**
 * Permission handler
 */
public class PermissionsFragment extends PermissionCallbacks {

    private static final String TAG = Logger.getTag(PermissionsFragment.class);

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        AdServiceLocator.getLogger().logError(TAG, throwable, ErrorType.PERMISSIONS);
    }

    @Override
    public void onError(String errorType, Throwable throwable) {
        // The errorType string is not used; every error is logged as PERMISSIONS.
        AdServiceLocator.getLogger().logError(TAG, throwable, ErrorType.PERMISSIONS);
    }

    @Override
    public void onPermissionsResult(String[] permissions, boolean[] granted, boolean[]
            permanentlyDenied) {
        AdServiceLocator.getPermissions().notifyPermissionsResult(permissions, granted, permanentlyDenied);
    }

    /**
     * Each createFragment call builds a new fragment that carries the given arguments; the
     * activity parameter is not used.
     */
    public static FragmentFactory createFactory() {
        return new FragmentFactory() {
            @Override
            public PermissionFragment createFragment(Activity activity, Bundle arguments) {
                PermissionCallbacks fragment = new PermissionsFragment();
                fragment.setArguments(arguments);
                return fragment;
            }
        };
    }
}
