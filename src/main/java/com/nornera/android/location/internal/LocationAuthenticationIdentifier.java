/*
 * Authentication identifier for the location module, identified by the fixed name that
 * getUniqueName returns; one constructor takes an explicit id and the other takes only the
 * context.
 */
package com.nornera.android.location.internal;

import android.content.Context;

import com.nornera.android.core.internal.AuthenticationIdentifier;

public class LocationAuthenticationIdentifier extends AuthenticationIdentifier
{
	public LocationAuthenticationIdentifier(Context context, String id)
	{
		super(context, id);
	}

	public LocationAuthenticationIdentifier(Context context)
	{
		super(context);
	}

	@Override
	public String getUniqueName()
	{
		return "LocationAuthenticationId";
	}
}
