/*
 * Collects everything needed to build an HTTP request: the context, the verb and base URL taken
 * from a RestfulMethod, headers, optional query parameters, an optional body and cache settings.
 * Most setters return this, so calls can be chained. Query parameters reach the URL only when
 * buildUrl merges them into a separate built URL, which getUrl then prefers over the base URL. So
 * buildUrl has to run after the last addUrlParam or setUrl call. The body is kept as bytes, with a
 * flag telling whether it came from text and can be read back with getBodyAsString.
 */
package com.nornera.android.core.communication.requests.params;

import android.content.Context;

import com.nornera.android.core.communication.util.CacheConfig;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.communication.util.URIBuilder;
import com.nornera.android.core.util.Validator;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to better encapsulate and pass all necessary parameters for <code>HttpRequest</code> constructors.
 */
public class HttpRequestParams
{
    private Context context;

    private HashMap<String, String> headers;

    private HashMap<String, Object> urlParams;

    private byte[] body;

    private String baseUrl;

    private String builtUrl;

    private String method;

    /**
     * True when the body was set from a String or JSONObject, false when raw bytes were given.
     */
    private boolean bodyReadable;

    private boolean storeData;

    private CacheConfig cacheConfig;


    /**
     * Starts with an empty header map and caching disabled. The RestfulMethod supplies both the
     * base URL and the verb string, e.g. RestfulMethod.post(u) gives POST.
     */
    public HttpRequestParams( Context context, RestfulMethod method )
    {
        Validator.notNull( context, "Context" );
        this.context = context;
        headers = new HashMap<String, String>();
        cacheConfig = CacheConfig.getDisabledConfig();
        setUrl( method.getUrl() );
        this.method = method.getMethod();
    }

    public HttpRequestParams( Context context,
                              String url )
    {
        // A bare URL means a GET request.
        this( context, RestfulMethod.get( url ) );
    }

    public byte[] getBody()
    {
        return body;
    }

    public HttpRequestParams setBody( JSONObject body )
            throws UnsupportedEncodingException
    {
        // Clearing first means a null argument leaves no body but still marks it readable.
        this.body = null;
        if( body != null )
        {
            this.body = body.toString().getBytes( HttpUtils.UTF_8 );
        }
        this.bodyReadable = true;
        return this;
    }

    public HttpRequestParams setBody( String body )
            throws UnsupportedEncodingException
    {
        this.body = null;
        if( body != null )
        {
            this.body = body.getBytes( HttpUtils.UTF_8 );
        }
        this.bodyReadable = true;
        return this;
    }

    public HttpRequestParams setBody( byte[] body )
    {
        this.body = body;
        this.bodyReadable = false;
        return this;
    }

    public String getUrl()
    {
        // Before buildUrl has run, or when no query parameters were added, this is the base URL
        // unchanged.
        return builtUrl != null ? builtUrl : baseUrl;
    }

    public String getMethod()
    {
        return method;
    }

    public void buildUrl()
            throws UnsupportedEncodingException, JSONException
    {
        // With no parameters added, builtUrl keeps its current value, so getUrl keeps returning
        // the base URL.
        if( urlParams != null )
        {
            builtUrl = URIBuilder.appendQueryToUrl( baseUrl, urlParams );
        }
    }

    public HashMap<String, String> getHeaders()
    {
        return headers;
    }

    public HttpRequestParams setHeaders( HashMap<String, String> headers )
    {
        this.headers = headers;
        return this;
    }

    public Context getContext()
    {
        return context;
    }

    public HttpRequestParams setContext( Context context )
    {
        this.context = context;
        return this;
    }

    public HttpRequestParams addUrlParam( String key, String value )
    {
        // The map is created on first use, which is how buildUrl tells whether any parameter was
        // added; a repeated key replaces the earlier value.
        if( urlParams == null )
        {
            urlParams = new HashMap<String, Object>();
        }
        urlParams.put( key, value );

        return this;
    }

    public CacheConfig getCacheConfig()
    {
        return cacheConfig;
    }

    public boolean isCacheEnabled()
    {
        // Needs the DEFAULT type and a cache manager; FORCE_UPDATE does not count here.
        return cacheConfig != null && cacheConfig.getType() == CacheConfig.Type.DEFAULT && cacheConfig.getCacheManager() != null;
    }

    public boolean isResponseCacheable()
    {
        // Unlike isCacheEnabled, FORCE_UPDATE also counts here, and no cache manager is required.
        return cacheConfig != null && cacheConfig.getType() != CacheConfig.Type.DISABLED;
    }

    public void setCacheConfig( CacheConfig cacheConfig )
    {
        this.cacheConfig = cacheConfig;
    }

    public boolean isBodyReadable()
    {
        return bodyReadable;
    }

    public String getBodyAsString()
            throws UnsupportedEncodingException
    {
        // Decodes as UTF-8; the body must be non-null here.
        return new String( body, HttpUtils.UTF_8 );
    }

    // URL
    public void setUrl( String url )
    {
        // Changes only the base URL; a URL already produced by buildUrl keeps taking precedence in
        // getUrl until buildUrl runs again with parameters.
        this.baseUrl = url;
    }
    
    public void setStoreData( boolean storeData )
    {
        this.storeData = storeData;
    }
    
    public boolean shouldStoreData()
    {
        return storeData;
    }

    // Headers

    public void addHeader( String key, String value )
    {
        // Recreates the map if setHeaders was given null.
        if( headers == null )
        {
            headers = new HashMap<String, String>();
        }
        headers.put( key, value );
    }

}
