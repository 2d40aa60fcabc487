package com.nornera.android.core.exception;

import org.json.JSONObject;

/**
 * Base exception class of the SDK
 * @hide
 */
public class NorneRaException extends Exception
{
	/**
	 * Transient, so the attached response is dropped when the exception is serialized.
	 */
	private transient JSONObject extras;

	public NorneRaException()
	{

	}

	public NorneRaException(String detailMessage)
	{
		super(detailMessage);
	}

	public NorneRaException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public NorneRaException(Throwable throwable)
	{
		super(throwable);
	}

	public String getFormattedMessage()
	{
		return getFormattedMessage(this);
	}

	/**
	 * Prefers the throwable's own message and falls back to its cause, recursing down the chain. A
	 * null throwable gives "null", and one with neither message nor cause gives its toString.
	 */
	public static String getFormattedMessage(Throwable t)
	{
		if (t != null)
		{
			// Try to get the original exception message
			if (t.getMessage() != null)
			{
				return t.getClass().getSimpleName() + ": " + t.getMessage();
			}
			// Try to get the original exception cause message
			else if (t.getCause() != null)
			{
				return t.getClass().getSimpleName() + ": Cause: " + getFormattedMessage(t.getCause());
			}
		}
		return t + "";
	}

	public JSONObject getExtras()
	{
		return extras;
	}

	public void setExtras(JSONObject extras)
	{
		this.extras = extras;
	}

	/**
	 * Verify if a throwable is an unhandled error
	 *
	 * @param throwable the throwable to check
	 * @return true if it is an {@link NorneRaUnhandledException} or not an {@link NorneRaException}
	 */
	public static boolean isUnhandledError(Throwable throwable)
	{
		// Anything outside the SDK's exception hierarchy counts as unhandled, including a null
		// throwable.
		return throwable instanceof NorneRaUnhandledException || !(throwable instanceof NorneRaException);
	}
}
