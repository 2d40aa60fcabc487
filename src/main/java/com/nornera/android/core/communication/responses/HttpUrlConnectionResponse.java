/*
 * Extends the basic response with the header map from an HTTP connection response, keyed by header
 * name with a list of values per name. Headers are set separately after construction. print logs
 * them at debug level, when present, before the parent logs the error or body.
 */
package com.nornera.android.core.communication.responses;

import android.util.Log;

import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Wrapper to <code>HttpURLConnection</code> requests' result. One or the other will be present.
 */
public class HttpUrlConnectionResponse extends UrlResponse
{
    private static final String logTag = Logger.makeTag( HttpUrlConnectionResponse.class );

    private Map<String, List<String>> headers;

    public HttpUrlConnectionResponse( byte[] data )
            throws IllegalStateException, IOException
    {
        // The parent constructor starts the status at 200.
        super( data );
    }

    public HttpUrlConnectionResponse( NorneRaException errorReceived )
    {
        super( errorReceived );
    }

    public Map<String, List<String>> getHeaders()
    {
        return headers;
    }

    public void setHeaders( Map<String, List<String>> headers )
    {
        this.headers = headers;
    }

    @Override
    public void print()
    {
        if( !Validator.isNullOrEmpty( getHeaders() ) )
        {
            Log.d( logTag, "Response headers: " + getHeaders() );
        }

        super.print();
    }



}
