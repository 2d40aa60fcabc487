/*
 * Holds an app id and secret plus the access token obtained with them, and its lifetime and time
 * of issue. setCredentials replaces the id and secret, clears any token and saves. parseResponse
 * copies a token and lifetime from a JSON reply. The plain setters and parseResponse only change
 * memory, so a caller must save for changes to persist. Subclasses supply the endpoint.
 */
package com.nornera.android.core.internal;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.DebugSettings;
import com.nornera.android.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder of authentication information.
 */
public abstract class AuthSession extends Persistable
{

    private static final long serialVersionUid = -8310323902235603016L;

    /**
     * 7,000,000 ms is about 1 hour 57 minutes, used whenever no lifetime is known.
     */
    private static final long DEFAULT_EXPIRES_IN_MS = 7_000_000L;

	/** Fixed tag for logs */
	private final static String TAG = Logger.createTag(AuthSession.class);

    @ConfigKey(key = "app_id")
    private String appId;

    @ConfigKey(key = "app_secret")
    private String appSecret;

    @ConfigKey(key = "access_token")
    private String accessToken = "";

    /**
     * Held in milliseconds once set by parseResponse.
     */
    @ConfigKey(key = "expires_in")
    private long expiresIn = DEFAULT_EXPIRES_IN_MS;

    /**
     * Moment when the access token was obtained. {@code 0L} if never obtained and {@code 1L} after the credentials were set.
     */
    private long obtainedAt = 0L;

    public AuthSession(int version)
    {
        super(version);
    }

    public AuthSession(Context context, int version, String appId, String appSecret)
    {
        super(version);
        setCredentials(context, appId, appSecret);
    }

    public abstract String getEndpoint();

    public String getAccessTokenKey()
    {
        return "access_token";
    }

    public String getAppId()
    {
        return appId;
    }

    public String getAppSecret()
    {
        return appSecret;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public long getExpiresIn()
    {
        return expiresIn;
    }

    public long getObtainedAt()
    {
        return obtainedAt;
    }

    public boolean hasAccessToken()
    {
        return accessToken != null && !accessToken.isEmpty();
    }

    public void setCredentials(Context context, String appId, String appSecret)
    {
        // Both values must be non-null, or the call is a no-op with no save.
        if (appId != null && appSecret != null)
        {
            this.appId = appId;
            this.appSecret = appSecret;

            // New credentials drop the old token, so hasAccessToken turns false until a new reply
            // is parsed.
            this.accessToken = "";
            this.expiresIn = DEFAULT_EXPIRES_IN_MS;
            // The marker 1L separates "credentials set, no token yet" from the 0L "never obtained"
            // state.
            this.obtainedAt = 1L;

            save(context);
        }
    }

    /**
     * Not saved here. The caller must save if the value should persist.
     */
    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(long newExpires)
    {
        this.expiresIn = newExpires;
    }

    private void resetExpiresIn()
    {
        this.expiresIn = DEFAULT_EXPIRES_IN_MS;
    }

    /**
     * Sets the moment in milliseconds when the access token was obtained
     *
     * @param timestamp timestamp to set
     */
    public void setObtainedAt(long timestamp)
    {
        this.obtainedAt = timestamp;
    }

    public boolean hasCredentials()
    {
        return appId != null && appSecret != null;
    }

    public void parseResponse(JSONObject json)
    {
        try
        {
            // A reply without "access_token" keeps the current token.
            if (json.has("access_token"))
            {
                accessToken = json.getString("access_token");
            }

            if (json.has("expires_in"))
            {
                // The server sends seconds, so 3600 becomes 3,600,000 ms.
                expiresIn = json.getLong("expires_in") * 1_000L;

            } else
            {
                resetExpiresIn();
            }

            // Skipped if a JSONException is thrown above, and any field already assigned stays
            // changed.
            obtainedAt = System.currentTimeMillis();
        } catch (JSONException e)
        {
            if (DebugSettings.isLogEnabled())
            {
                Log.w(TAG, "Authentication Error", e);
            }
        }
    }

    @Override
    public boolean clear(Context context) {
        return super.clear(context);
    }

    @Override
    public synchronized boolean restore(Context context) {
        return super.restore(context);
    }
}
