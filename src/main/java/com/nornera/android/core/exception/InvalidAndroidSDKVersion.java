/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.nornera.android.core.exception;

/**
 * @hide
 */
public class InvalidAndroidSDKVersion extends RuntimeException
{

    public InvalidAndroidSDKVersion(String message)
    {
        super(message);
    }
}
