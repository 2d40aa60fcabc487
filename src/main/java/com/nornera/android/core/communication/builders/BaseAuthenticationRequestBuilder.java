/*
 * Builds the OAuth token request for an AuthenticationToken and feeds the reply back into it.
 * build() targets the token's authentication URL, putting the client id and secret in headers and
 * using the OAuth body from HttpUtils. convert() parses the reply bytes as JSON, and
 * onAuthCompleted() passes that object to the token's update(). addTokenToRequest() then appends
 * the token to later requests as a URL parameter.
 */
package com.nornera.android.core.communication.builders;

import android.content.Context;

import com.nornera.android.core.communication.AuthRequestBuilder;
import com.nornera.android.core.communication.AuthenticationToken;
import com.nornera.android.core.communication.DataConverter;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.requests.params.JsonRequestParams;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.util.Validator;

import org.json.JSONObject;

public class BaseAuthenticationRequestBuilder extends AuthRequestBuilder<JSONObject>
{
    private final AuthenticationToken authenticationToken;
    private final Context context;

    public BaseAuthenticationRequestBuilder(Context context, AuthenticationToken authenticationToken)
    {
        // Keeps only the application context, so the builder does not hold a shorter-lived
        // context.
        this.context = context.getApplicationContext();
        this.authenticationToken = authenticationToken;
    }

    @Override
    public JSONObject convert(byte[] data) throws Exception
    {
        return DataConverter.JSON.convert(data);
    }

    @Override
    public HttpRequestParams build() throws Throwable
    {
        // Fails before any request is built when no token object was supplied.
        Validator.notNull(authenticationToken, "Authentication Token");

        HttpRequestParams httpRequestParams = new JsonRequestParams(context,
                new RestfulMethod(1, authenticationToken.getAuthenticationUrl()));

        //Add optional params
        httpRequestParams.setHeaders(HttpUtils.getHeaderGroupForOauth(authenticationToken.getClientId(),
                authenticationToken.getSecret()));
        httpRequestParams.setBody(HttpUtils.getOauthBody());

        return httpRequestParams;
    }

    @Override
    public void onAuthCompleted(JSONObject result)
    {
        authenticationToken.update(result);
    }

    @Override
    public AuthenticationToken getAuthenticationToken()
    {
        return authenticationToken;
    }

    @Override
    public void addTokenToRequest(HttpRequestParams httpRequestParams)
    {
        // Adds no parameter while the token's key name is null or empty, so no URL gets a nameless
        // parameter.
        if (!Validator.isNullOrEmpty(authenticationToken.getTokenKey()))
        {
            httpRequestParams.addUrlParam(authenticationToken.getTokenKey(), authenticationToken.getToken());
        }
    }
}
