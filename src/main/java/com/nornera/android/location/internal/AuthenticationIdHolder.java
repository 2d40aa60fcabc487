/*
 * Holds one process-wide AuthenticationIdentifier in a static field. getAuthenticationId creates a
 * LocationAuthenticationIdentifier lazily on first use, while setAuthenticationId and
 * resetAuthenticationId replace it under the class lock; the startup task resets it with the
 * configured location key.
 */
package com.nornera.android.location.internal;

import android.content.Context;

import com.nornera.android.core.internal.AuthenticationIdentifier;

public class AuthenticationIdHolder
{
	private static AuthenticationIdentifier authenticationId;

	public static AuthenticationIdentifier getAuthenticationId(Context context)
	{
		if(authenticationId == null)
		{
			synchronized(AuthenticationIdHolder.class)
			{
				if(authenticationId == null)
				{
					authenticationId = new LocationAuthenticationIdentifier(context);
				}
			}
		}
		return authenticationId;
	}

	public static void setAuthenticationId(AuthenticationIdentifier authenticationId)
	{
		synchronized(AuthenticationIdHolder.class)
		{
			AuthenticationIdHolder.authenticationId = authenticationId;
		}
	}

	public static void resetAuthenticationId(Context context, String newId)
	{
		synchronized(AuthenticationIdHolder.class)
		{
			authenticationId = new LocationAuthenticationIdentifier(context, newId);
		}
	}

	public static String getAuthenticationKey(Context context)
	{
		String authKey = getAuthenticationId(context).getKey();
		// A null key comes back as an empty string, so this method never returns null.
		return authKey == null ? "" : authKey;
	}
}
