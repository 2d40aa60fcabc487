/*
 * Exception type for visit-result failures that passes its message and cause unchanged to
 * ApiException.
 */
package com.nornera.android.location.exception;

import com.nornera.android.core.internal.ApiException;

public class VisitResultException extends ApiException
{

	public VisitResultException(String cause, Throwable e)
	{
		super(cause, e);
	}

}
