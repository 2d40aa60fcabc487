/*
 * Creates HttpRequest objects through one replaceable shared instance. The static
 * newHttpClientRequest forwards to that instance's overridable method, which by default builds an
 * HttpUrlConnectionRequest. A subclass installed with setInstance changes what every later static
 * call returns, and reset restores the default factory.
 */
package com.nornera.android.core.communication.util;

import com.nornera.android.core.communication.requests.HttpRequest;
import com.nornera.android.core.communication.requests.HttpUrlConnectionRequest;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.exception.ErrorHandlerManager;

/**
 * Factory for <code>HttpRequest</code> instances; the shared instance can be replaced.
 */
public class HttpClientFactory
{

    private static HttpClientFactory instance = new HttpClientFactory();


    public static void setInstance( HttpClientFactory newInstance )
    {
        instance = newInstance;
    }


    public static void reset()
    {
        instance = new HttpClientFactory();
    }

    public static HttpRequest newHttpClientRequest( HttpRequestParams params, ErrorHandlerManager errorHandler )
    {
        return instance.newHttpClientRequestInstance( params, errorHandler );
    }

    public HttpRequest newHttpClientRequestInstance( HttpRequestParams params, ErrorHandlerManager errorHandler )
    {
        return new HttpUrlConnectionRequest( params, errorHandler );
    }

}
