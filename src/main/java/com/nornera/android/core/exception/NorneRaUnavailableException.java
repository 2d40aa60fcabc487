/*
 * API exception subtype that can only be built with a message.
 */
package com.nornera.android.core.exception;

/**
 * @hide
 */
public class NorneRaUnavailableException extends NorneRaAPIException
{
	public NorneRaUnavailableException(String detailMessage)
	{
		super(detailMessage);
	}
}
