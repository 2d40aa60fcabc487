/*
 * Checked NorneRaException subtype, built from a message alone or from a message plus the
 * exception that caused it.
 */
package com.nornera.android.core.exception;

/**
 * @hide
 */
public class InvalidMappingException extends NorneRaException
{

    public InvalidMappingException(String message, Exception exception)
    {
        super(message, exception);
    }

    public InvalidMappingException(String message)
    {
        super(message);
    }
}
