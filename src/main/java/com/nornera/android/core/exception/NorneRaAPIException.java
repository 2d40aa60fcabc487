/*
 * Intermediate exception for API failures, so callers can catch all API errors apart from other
 * NorneRaException types.
 */
package com.nornera.android.core.exception;

/**
 * Base exception that represents API exceptions
 * @hide
 */
public class NorneRaAPIException extends NorneRaException
{
	/**
	 * Leaves the message and cause null, so getFormattedMessage returns only the class's toString.
	 */
	public NorneRaAPIException()
	{

	}

	public NorneRaAPIException(String detailMessage)
	{
		super(detailMessage);
	}

	public NorneRaAPIException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
}
