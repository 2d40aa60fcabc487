/*
 * Represents a network failure that may also record the URL involved. Each constructor builds the
 * message its own way: it appends " at url " plus the URL, puts the status code first, or formats
 * the cause's message. The two private formatters append " from url " plus the URL only when the
 * URL parses as a java.net.URI, so a URL that fails to parse leaves the message without it. When
 * the cause is another NetworkException, its URL is copied so it survives wrapping.
 */
package com.nornera.android.core.communication.exception;

import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.util.Validator;

import java.net.URI;

public class NetworkException extends NorneRaException
{

    /**
     * Used only when formatExceptionMessage logs a URI parse failure.
     */
    private static final String TAG = NetworkException.class.getSimpleName();
    private String url;

    /**
     * Package-private, so only same-package subclasses such as TimeoutException can build an
     * instance with no message.
     */
    NetworkException() { }

    public NetworkException( String message )
    {
        super( message );
    }

    public NetworkException( String message, String url )
    {
        super( message + " at url " + url );
        this.url = url;
    }

    NetworkException( String message, String url, Throwable throwable )
    {
        super( message + " at url " + url, throwable );
        this.url = url;
    }

    public NetworkException( String message, Throwable throwable )
    {
        super( message, throwable );
        // url is copied only from a NetworkException cause; with any other cause it stays null.
        if(throwable instanceof NetworkException) url = ((NetworkException)throwable).getUrl();
    }

    public NetworkException( Exception e, String url )
    {
        super( formatExceptionMessage( e, url ), e );
        this.url = url;
    }

    public NetworkException( String message, int responseCode, String url )
    {
        super( formatStatusMessage( message, responseCode, url ) );
        this.url = url;
    }

    private static String formatStatusMessage( String message, int responseCode, String url )
    {
        String error = responseCode + " " + message;
        if( !Validator.isNullOrEmpty( url ) )
        {
            // A parse failure here is ignored on purpose, so the exception is still built.
            try
            {
                URI uri = new URI( url );
                error += " from url " + uri;
            }
            catch( Exception e )
            {
            }
        }

        return error;
    }

    /**
     * Same as formatStatusMessage but starts from the cause's formatted message, and it logs a URI
     * parse failure when communication debug is on.
     */
    private static String formatExceptionMessage( Exception e, String url )
    {
        String error = getFormattedMessage( e );
        if( !Validator.isNullOrEmpty( url ) )
        {
            try
            {
                URI uri = new URI( url );
                error += " from url " + uri;
            }
            catch( Exception ex )
            {
                if( Environment.isCommunicationDebug() )
                {
                    Log.w( TAG, ex );
                }
            }
        }

        return error;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl( String url )
    {
        this.url = url;
    }
}
