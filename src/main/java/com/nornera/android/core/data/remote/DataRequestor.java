/*
 * Sends one serialized payload as an HTTP request and reports the outcome to a listener. Each call
 * builds a SimpleHttpRequestBuilder whose build() makes the request parameters from the payload,
 * the caller's RestfulMethod and the context stored in AppContext. It then runs that builder
 * synchronously through Communication. The constructor must run before any send, because build()
 * reads the context back through AppContext.get() instead of holding its own reference.
 */
package com.nornera.android.core.data.remote;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.builders.SimpleHttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.interfaces.RequestOverviewListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;

import java.util.HashMap;

public class DataRequestor implements Requestor<byte[]>
{

    private final static String TAG = Logger.makeTag(DataRequestor.class);
    private final ErrorHandlerManager errorHandlerManager;
    private final RequestOverviewListener requestOverviewListener;

    /**
     * Creates a new requestor with optional configs
     */
    public DataRequestor(Context context, ErrorHandlerManager errorHandlerManager)
    {
        // The context is kept in AppContext, not in a field; build() in sendRequestWithData reads
        // it back from there.
        AppContext.set(context);
        this.errorHandlerManager = errorHandlerManager;
        // Without a listener, handleRequestOverview below has nowhere to forward, so request
        // overviews are dropped.
        this.requestOverviewListener = null;
    }

    /**
     * Creates a new requestor with optional configs
     */
    public DataRequestor(Context context, ErrorHandlerManager errorHandlerManager, RequestOverviewListener
            requestOverviewListener)
    {
        AppContext.set(context);
        this.errorHandlerManager = errorHandlerManager;
        this.requestOverviewListener = requestOverviewListener;
    }

    @Override
    public void sendRequestWithData(final SerializedData data, final RestfulMethod method,
                                    RequestListener<byte[]> listener)
    {

        SimpleHttpRequestBuilder<byte[]> eventsHttpRequest = new SimpleHttpRequestBuilder<byte[]>(errorHandlerManager)
        {
            // The response body reaches the listener as the raw bytes received, with no decoding.
            @Override
            public byte[] convert(byte[] bytes) throws Throwable
            {
                return bytes;
            }

            @Override
            public HttpRequestParams build() throws Throwable
            {

                // The body is the whole payload byte array, so the processor alone decides the
                // wire format.
                HttpRequestParams params = new HttpRequestParams(AppContext.get(), method);
                params.setBody(data.getData());

                // Headers are set only for the JSON and PROTOBUF types; NONE and OTHER payloads go
                // out with no headers added here.
                if (SerializedData.SERIALIZATION_TYPE_JSON == data.getType() || SerializedData.SERIALIZATION_TYPE_PROTOBUF == data.getType())
                {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    params.setHeaders(headers);
                }

                return params;
            }

            @Override
            public void handleRequestOverview(RequestOverview requestOverview)
            {
                // The overview listener is optional and is null when the two-argument constructor
                // was used.
                if (DataRequestor.this.requestOverviewListener != null)
                {
                    DataRequestor.this.requestOverviewListener.handleRequestOverview(AppContext.get(), requestOverview);
                }
            }
        };

        try
        {
            // This blocks until the request completes. Only NorneRaException is routed to
            // onRequestFailed; any other exception reaches the caller.
            byte[] resultBytes = Communication.executeSync(eventsHttpRequest);
            listener.onRequestFinished(resultBytes);
        }
        catch (NorneRaException e)
        {
            listener.onRequestFailed(e);
        }

    }
}
