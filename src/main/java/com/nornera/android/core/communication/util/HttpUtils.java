/*
 * Shared HTTP constants and helpers. Each header-group method builds a new mutable map of preset
 * headers. The OAuth helpers produce a Basic authorization header and a form-encoded
 * client-credentials body. isAcceptableContentType checks a received content type against an
 * accepted one.
 */
package com.nornera.android.core.communication.util;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;

public final class HttpUtils
{
    private HttpUtils() {}

    public static final String UTF_8 = "UTF-8";


    // Content types
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_TEXT = "text/plain";
    public static final String CONTENT_TYPE_TEXT_HTML = "text/html";

    // Headers
    public static final String CACHE_CONTROL = "Cache-Control",
            CONTENT_TYPE = "Content-Type",
            ACCEPT = "Accept";

    // Headers values
    public static final String CACHE_CONTROL_NO_CACHE = "no-cache", CACHE_CONTROL_NO_STORE = "no-store";

    /**
     * Helper method to create the default Json header pair.
     *
     * @return a {@link java.util.HashMap} object containing the needed headers
     */
    public static HashMap<String, String> getHeaderGroupForJson()
    {
        HashMap<String, String> headers = new HashMap<String, String>();

        // Sets only Accept, not Content-Type.
        headers.put( HttpUtils.ACCEPT, HttpUtils.CONTENT_TYPE_JSON );

        return headers;
    }

    public static HashMap<String, String> getHeaderGroupForAnything()
    {
        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put( HttpUtils.ACCEPT, "*/*" );

        return headers;
    }
    
    public static HashMap<String, String> getHeaderGroupForHtml( Context context )
    {
        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put( HttpUtils.ACCEPT, HttpUtils.CONTENT_TYPE_TEXT_HTML );
        // May block until WebViewHelper has worked out the user agent, which it does once and then
        // keeps.
        headers.put( "User-Agent", WebViewHelper.getDefaultUserAgentString( context ) );

        return headers;
    }

    public static HashMap<String, String> getHeaderGroupForOauth( String key, String secret )
    {
        HashMap<String, String> headers = new HashMap<String, String>();

        String concatenatedKeys = key + ":" + secret;
        // NO_WRAP keeps the Base64 text on one line so it fits in a header, e.g. key 'a' and
        // secret 'b' give 'a:b', encoded as 'YTpi' and sent as 'Basic YTpi'. getBytes uses the
        // platform default charset.
        String encodedKeysHashed = Base64.encodeToString( concatenatedKeys.getBytes(), Base64.NO_WRAP );

        headers.put( "Authorization", "Basic " + encodedKeysHashed );
        headers.put( HttpUtils.CONTENT_TYPE, "application/x-www-form-urlencoded;charset=UTF-8" );

        return headers;
    }

    public static String getOauthBody()
    {
        return "grant_type=client_credentials";
    }

    public static boolean isAcceptableContentType( String accepted, String received ) {
        boolean compatible = true;
        if( accepted != null && !accepted.equals( "*/*" ) ) {
            if(received == null) compatible = false;
            else {
                String[] tokenizedAccepted = accepted.split( "/" );
                // Parameters after ';' are dropped, so 'application/json; charset=utf-8' becomes
                // ['application', 'json'].
                String[] tokenizedReceived = received.split( ";" )[0].trim().split( "/" );
                // matching type
                if( !( tokenizedAccepted[0].equals( "*" ) || tokenizedReceived[0].matches( tokenizedAccepted[0] ) ) ||
                        !( tokenizedAccepted[1].equals( "*" ) || tokenizedReceived[1].matches( tokenizedAccepted[1] ) ) )
                    compatible = false;
            }
        }
        return compatible;
    }
}
