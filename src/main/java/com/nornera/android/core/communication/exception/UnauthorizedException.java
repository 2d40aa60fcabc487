/*
 * Network error for a rejected authorization; both constructors pass straight through to
 * NetworkException.
 */
package com.nornera.android.core.communication.exception;

public class UnauthorizedException extends NetworkException
{

    public UnauthorizedException( String message )
    {
        super( message );
    }

    public UnauthorizedException( String message, Throwable throwable )
    {
        super( message, throwable );
    }

}
