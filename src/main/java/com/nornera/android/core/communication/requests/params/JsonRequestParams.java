/*
 * Request parameters preset for JSON: both constructors run the parent setup, then replace its
 * empty header map with a fresh one holding Accept: application/json, so headers added later go
 * into that map.
 */
package com.nornera.android.core.communication.requests.params;

import android.content.Context;

import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.communication.util.RestfulMethod;

public class JsonRequestParams extends HttpRequestParams
{
    public JsonRequestParams( Context context, RestfulMethod method )
    {
        super( context, method );

        this.setHeaders( HttpUtils.getHeaderGroupForJson() );
    }

    public JsonRequestParams( Context context,
                              String url )
    {
        super( context, url );

        this.setHeaders( HttpUtils.getHeaderGroupForJson() );
    }
}
