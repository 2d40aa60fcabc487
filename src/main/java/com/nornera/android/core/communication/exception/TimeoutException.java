/*
 * Network error for timeouts; two of its constructors reach package-private NetworkException
 * constructors, which works because both classes share a package.
 */
package com.nornera.android.core.communication.exception;

public class TimeoutException extends NetworkException
{

    public TimeoutException()
    {
        super();
    }

    public TimeoutException( String message, String url, Throwable throwable )
    {
        super( message, url, throwable );
    }

    public TimeoutException( String message )
    {
        super( message );
    }

}
