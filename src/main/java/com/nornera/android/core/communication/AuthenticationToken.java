/*
 * Holds an app id and secret, together with the access token obtained for them and its lifetime in
 * milliseconds, and persists the annotated fields as JSON. setAppIdAndSecret stores new
 * credentials, clears the token and saves. update fills in the token, its lifetime and the time it
 * was received from an authentication response. Subclasses supply the authentication URL.
 */
package com.nornera.android.core.communication;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.serialization.json.JsonableModel;
import com.nornera.android.core.serialization.json.PersistentJsonableModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AuthenticationToken extends PersistentJsonableModel
{
    private static final String LOG_TAG = Logger.makeTag(AuthenticationToken.class);

    @JsonableModel.JsonField(key = "app_id")
    private String appId;

    @JsonableModel.JsonField(key = "app_secret")
    private String secret;

    @JsonableModel.JsonField(key = "access_token")
    private String token = "";

    /**
     * Lifetime in milliseconds; 7000000 is the default whenever a response gives no expires_in.
     */
    @JsonableModel.JsonField(key = "expires_in")
    private long tokenExpirationTime = 7000000; //7000 seconds

    /**
     * The time the token was last updated, taken from System.currentTimeMillis in update; unlike
     * the fields above, it carries no JsonField annotation.
     */
    private long tokenT1 = 0;

    public AuthenticationToken(int version)
    {
        super(version);
    }

    public AuthenticationToken(Context context, int version, String appId, String appSecret)
    {
        super(version);
        setAppIdAndSecret(context, appId, appSecret);
    }

    // Getters
    public String getClientId()
    {
        return appId;
    }

    public String getSecret()
    {
        return secret;
    }

    public String getToken()
    {
        return token;
    }

    public long getTokenExpirationTime()
    {
        return tokenExpirationTime;
    }

    public long getTokenT1()
    {
        return tokenT1;
    }

    public boolean isTokenValueValid()
    {
        return token != null && !token.isEmpty();
    }

    // Setters
    public void setAppIdAndSecret(Context context, String appId, String appSecret)
    {
        // Does nothing unless both values are non-null; otherwise the old token is emptied, so
        // isTokenValueValid stays false until the next update.
        if (!(appId == null || appSecret == null))
        {
            this.appId = appId;
            this.secret = appSecret;
            this.token = "";
            this.tokenExpirationTime = 7000000;
            this.tokenT1 = 1;
            save(context);
        }
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public void setTokenExpirationTime(long tokenExpirationTime)
    {
        this.tokenExpirationTime = tokenExpirationTime;
    }

    private void resetTokenExpirationTime()
    {
        this.tokenExpirationTime = 7000000;
    }

    public void setTokenT1(long tokenT1)
    {
        this.tokenT1 = tokenT1;
    }

    /**
     * Checks only the credentials; the token is checked separately by isTokenValueValid.
     */
    public boolean isValid()
    {
        return appId != null && secret != null;
    }

    /**
     * Updates the token and its expiration time from an authentication response.
     */
    public void update(JSONObject jsonData)
    {
        try
        {
            if (jsonData.has("access_token"))
            {
                token = jsonData.getString("access_token");
            }
            if (jsonData.has("expires_in"))
            {
                // The response gives seconds, so an expires_in of 3600 is stored as 3600000.
                tokenExpirationTime = jsonData.getLong("expires_in") * 1000;
            }
            else
            {
                // A response without expires_in falls back to the default lifetime instead of
                // keeping the previous one.
                resetTokenExpirationTime();
            }
            // Set even when access_token was absent, so tokenT1 advances even if the token itself
            // did not change.
            tokenT1 = System.currentTimeMillis();
        }
        catch (JSONException e)
        {
            // On a JSONException, fields already assigned above keep their new values and tokenT1
            // is not updated; the warning is logged only when isCommunicationDebug is true.
            if(Environment.isCommunicationDebug()){
                Log.w(LOG_TAG, "Authentication Error", e);
            }
        }
    }

    @Override
    public boolean clear(Context context)
    {
        return super.clear(context);
    }

    /**
     * Returns the authentication url to request
     *
     * @return the url.
     */
    public abstract String getAuthenticationUrl();

    /**
     * Key under which the authentication token is sent in requests.
     *
     * @return token key.
     */
    public String getTokenKey()
    {
        return "access_token";
    }

    @Override
    public synchronized boolean restore(Context context)
    {
        return super.restore(context);
    }
}
