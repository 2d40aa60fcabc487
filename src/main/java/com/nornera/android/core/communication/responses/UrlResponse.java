/*
 * Holds the outcome of one request: either the response bytes or a NorneRaException, plus the
 * status code, status message, content type and requested URL, which callers fill in through
 * setters. The success and unauthorized checks combine the stored error with the status code.
 * print logs the error or, for JSON and plain-text content only, the body decoded as UTF-8.
 */
package com.nornera.android.core.communication.responses;

import android.util.Log;

import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Wrapper to requests' result. One or the other will be present.
 */
public class UrlResponse
{

    private static final String logTag = Logger.makeTag( UrlResponse.class );

    private byte[] data;

    private String requestedUrl;

    private String statusMessage;

    private int statusCode;

    private String contentType;

    private NorneRaException errorReceived;

    UrlResponse( byte[] data )
            throws IllegalStateException, IOException
    {
        super();
        this.data = data;
        // Assumes success until setStatusCode says otherwise.
        this.statusCode = 200;
    }

    /**
     * The status code stays at 0 here, so isSuccessful is false even if the error is later
     * cleared, unless setStatusCode sets a 2xx code.
     */
    UrlResponse( NorneRaException errorReceived )
    {
        super();
        this.errorReceived = errorReceived;
        this.data = null;
    }


    public boolean isSuccessful()
    {
        // Any 2xx code counts when no error is stored, e.g. 204 succeeds while 304 or a stored
        // error does not.
        return errorReceived == null && statusCode >= 200 && statusCode <= 299;
    }

    public boolean isUnauthorized()
    {
        // Either signal is enough: a 401 status with no error, or an UnauthorizedException with
        // any status.
        return statusCode == 401 || errorReceived instanceof UnauthorizedException;
    }

    public byte[] getData()
    {
        return data;
    }

    public NorneRaException getErrorReceived()
    {
        return errorReceived;
    }

    private boolean hasError()
    {
        return errorReceived != null;
    }

    public void setErrorReceived( NorneRaException errorReceived )
    {
        this.errorReceived = errorReceived;
    }

    private boolean isTextual()
    {
        // Matches by substring, so 'application/json; charset=utf-8' is textual while text/html is
        // not.
        return contentType != null && (contentType.contains( HttpUtils.CONTENT_TYPE_JSON ) || contentType.contains( HttpUtils.CONTENT_TYPE_TEXT ));
    }

    private String getDataAsString()
            throws UnsupportedEncodingException
    {
        return new String( getData(), HttpUtils.UTF_8 );
    }

    // Source URL

    public void setRequestedUrl( String requestedUrl )
    {
        this.requestedUrl = requestedUrl;
    }


    public String getRequestedUrl()
    {
        return requestedUrl;
    }


    // Status code

    public void setStatusCode(int code)
    {
        this.statusCode = code;
    }

    // Content type

    public void setContentType( String contentType )
    {
        this.contentType = contentType;
    }


    // Status message
    public String getStatusMessage()
    {
        return statusMessage;
    }

    public void setStatusMessage( String statusMessage )
    {
        this.statusMessage = statusMessage;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public String getContentType()
    {
        return contentType;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    public void print()
    {
        if( hasError() )
        {
            Log.w( logTag, "Request error: " + NorneRaException.getFormattedMessage( getErrorReceived() ) );
        }
        else if( isTextual() )
        {
            try
            {
                // UTF-8 is a charset every Java platform must support, so the exception swallowed
                // below does not occur in practice; binary content is never logged.
                Log.d( logTag, "Response: " + getDataAsString() );
            }
            catch( UnsupportedEncodingException ex ){}
        }
    }




}
