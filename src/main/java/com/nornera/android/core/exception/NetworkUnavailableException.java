/*
 * API-level exception whose three constructors pass no arguments, a message, or a message and
 * cause straight to NorneRaAPIException.
 */
package com.nornera.android.core.exception;

/**
 * @hide
 */
public class NetworkUnavailableException extends NorneRaAPIException
{
	public NetworkUnavailableException()
	{
		super();
	}

	public NetworkUnavailableException(String detailMessage)
	{
		super(detailMessage);
	}

	public NetworkUnavailableException(String detailMessage, Exception exception)
	{
		super (detailMessage,exception);
	}
}
