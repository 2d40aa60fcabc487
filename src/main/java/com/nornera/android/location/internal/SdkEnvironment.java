/*
 * Fixes the build-environment code that ApiEndpoints switches on, and exposes the SDK tag and the
 * development flag from the stored options.
 */
package com.nornera.android.location.internal;

import android.content.Context;

import com.nornera.android.core.CoreSdk;
import com.nornera.android.core.util.BackoffTask;
import com.nornera.android.location.InLocoOptions;

public class SdkEnvironment
{
	static final int PROD = 1;         // real world environment
	static final int QA = 2;           // tests environment
	static final int ENVIRONMENT = QA; // environment of this build
	public static final String sdkTag = CoreSdk.SDK_TAG;


	static
	{
		/*
		 * SET BackoffTask Debug Mode
		 */
		switch (ENVIRONMENT)
		{
			case PROD:
			case QA:
				break;
			// BackoffTask debug mode is turned on only for an environment other than PROD and QA.
			default:
				BackoffTask.setDebugMode(true);
		}
	}

	public static boolean isDevelopmentEnvironment2(Context context)
	{
		return InLocoOptions.getInstance(context).isDevelopmentEnvironment();
	}
}
