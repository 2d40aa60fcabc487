/*
 * Acts as the location module's permission fragment. Permission results are passed on to the SDK's
 * permissions service. Uncaught exceptions and permission errors are both reported to the SDK
 * logger as LOCATION errors. Instances are built through the static factory, each new one getting
 * the arguments bundle passed to createFragment.
 */
package com.nornera.android.location.internal;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.nornera.android.core.DebugSettings;
import com.nornera.android.core.PermissionFragment;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionCallbacks;
import com.nornera.android.core.util.FragmentFactory;

public class CrashReporter extends PermissionCallbacks
{

	private static final String TAG = Logger.createTag(CrashReporter.class);

	@Override
	public void uncaughtException(Thread thread, Throwable e)
	{
		// Shares one logger call with onError, so uncaught throwables and permission errors end up
		// in the same LOCATION error stream under this class's tag.
		SdkLocator.getLogger().report(TAG, e, DebugSettings.ErrorType.LOCATION);
	}

	@Override
	public void onError(String permissionGroup, Throwable e)
	{
		SdkLocator.getLogger().report(TAG, e, DebugSettings.ErrorType.LOCATION);
	}

	@Override
	public void onPermissionsResult(String[] permissions, boolean[] successList, boolean[] permissionsShown)
	{
		SdkLocator.getPermissions().notifyPermissionsResult(permissions, successList, permissionsShown);
	}

	public static FragmentFactory createFragmentFactory()
	{
		return new FragmentFactory()
		{

			@Override
			public Fragment createFragment(Activity activity, Bundle arguments)
			{
				return createPermissionFragment(activity, arguments);
			}

			public PermissionFragment createPermissionFragment(Activity activity, Bundle arguments)
			{
				// A fresh instance is created on every call, so no state carries over between
				// fragments.
				PermissionCallbacks pf = new CrashReporter();
				pf.setArguments(arguments);
				return pf;
			}
		};
	}
}
