package com.nornera.android.core.exception;

/**
 * This exception will be used to wrap and signal unhandled exceptions.
 * @hide
 */
public class NorneRaUnhandledException extends NorneRaException {

	public NorneRaUnhandledException() {

	}

	public NorneRaUnhandledException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NorneRaUnhandledException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Builds the message from the wrapped throwable, so the class name and message of the cause
	 * appear in it.
	 */
	public NorneRaUnhandledException(Throwable throwable)
	{
		this(getFormattedMessage(throwable), throwable);
	}



}
