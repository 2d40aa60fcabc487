/*
 * Gathers facts about one HTTP exchange through Builder: start timestamp, request params,
 * response, duration and connection type. The getters then derive what a request_overview report
 * needs: body sizes, the URL without its query string, an error flag and the error message. Each
 * derived getter returns null when its source is missing, so a caller can leave that field out.
 * Duration can be supplied after build() with setDuration.
 */
package com.nornera.android.core.communication;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.responses.UrlResponse;

public class RequestOverview
{

    private long timestamp;
    private HttpRequestParams requestParams;
    private UrlResponse response;
    /**
     * Boxed so that a duration that was never given stays null rather than zero.
     */
    private Long duration;
    private String connectionType;
    private String connectionSubtype;

    public RequestOverview(Builder builder)
    {
        this.timestamp = builder.timestamp;
        this.requestParams = builder.requestParams;
        this.response = builder.response;
        this.duration = builder.duration;
        this.connectionType = builder.connectionType;
        this.connectionSubtype = builder.connectionSubtype;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public Long getDuration()
    {
        return duration;
    }

    /**
     * Counts request body bytes, so a 120-byte body gives 120; null means there were no params or
     * no body.
     */
    public Integer getRequestBodySize()
    {
        if(requestParams != null && requestParams.getBody() != null)
        {
            return requestParams.getBody().length;
        }
        return null;
    }

    public String getRequestUrl()
    {
        // Drops everything from the first '?' to the end, so "/path?a=1&b=2" becomes "/path".
        if(requestParams != null)
        {
            // Strips the query string from the url
            return requestParams.getUrl().replaceAll("\\?.*$","");
        }
        return null;
    }

    public Integer getResponseBodySize()
    {
        if(response != null && response.getData() != null)
        {
            return response.getData().length;
        }
        return null;
    }

    /**
     * Null means no response was recorded, which differs from false: a response that holds no
     * error.
     */
    public Boolean hasRequestError()
    {
        if(response != null)
        {
            return response.getErrorReceived() != null;
        }
        return null;
    }

    public String requestErrorMessage()
    {
        if(response != null && response.getErrorReceived() != null)
        {
            return response.getErrorReceived().getFormattedMessage();
        }
        return null;
    }

    public String getConnectionType()
    {
        return connectionType;
    }

    public String getConnectionSubtype()
    {
        return connectionSubtype;
    }

    public static class Builder
    {

        private HttpRequestParams requestParams;
        private UrlResponse response;
        private Long duration;
        private long timestamp;
        private String connectionType;
        private String connectionSubtype;

        public Builder() {}

        public Builder request(HttpRequestParams requestParams)
        {
            this.requestParams = requestParams;
            return this;
        }

        public Builder response(UrlResponse responseData)
        {
            this.response = responseData;
            return this;
        }

        public Builder timestamp(long timestamp)
        {
            this.timestamp = timestamp;
            return this;
        }

        public Builder duration(Long duration)
        {
            this.duration = duration;
            return this;
        }

        /**
         * Records values only while the network is connected or connecting, otherwise both stay
         * null. The type is the platform's numeric network constant as a string, and the subtype
         * is added only for TYPE_MOBILE.
         */
        public Builder networkInfo(NetworkInfo networkInfo)
        {
            if(networkInfo != null)
            {
                if(networkInfo.isConnectedOrConnecting())
                {
                    this.connectionType = String.valueOf(networkInfo.getType());
                    if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    {
                        this.connectionSubtype = String.valueOf(networkInfo.getSubtype());
                    }
                }
            }
            return this;
        }

        public RequestOverview build()
        {
            return new RequestOverview(this);
        }
    }
}
