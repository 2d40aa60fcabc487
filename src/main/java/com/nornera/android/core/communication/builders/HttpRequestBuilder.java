package com.nornera.android.core.communication.builders;

import com.nornera.android.core.communication.AuthRequestBuilder;
import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.exception.ErrorHandlerManager;

/**
 * Responsible for constructing and converting an http request into another resource, e.g. a user requisition object
 * or a JSON or nothing.
 */
public abstract class HttpRequestBuilder<T> {

    /**
     * May stay null when the no-argument constructor is used and no setter is called.
     */
    private ErrorHandlerManager errorHandler;

    private boolean authEnabled = true;

    protected HttpRequestBuilder() {}

    protected HttpRequestBuilder(ErrorHandlerManager errorHandler)
    {
        this();
        this.errorHandler = errorHandler;
    }

    public final ErrorHandlerManager getErrorHandler()
    {
        return errorHandler;
    }

    /**
     * Subclasses override this to take part in authentication; by default there is no
     * authentication.
     */
    public AuthRequestBuilder<?> getAuthenticationBuilder()
    {
        return null;
    }

    /**
     * Authentication is enabled only while it has not been turned off and a builder exists, so
     * with the default null builder it is always false.
     */
    public boolean isAuthEnabled()
    {
        return authEnabled && getAuthenticationBuilder() != null;
    }

    /**
     * Cannot be undone; no method sets the flag back to true.
     */
    public void disableAuth()
    {
        authEnabled = false;
    }

    /**
     * Abstract method which prepares the url connection or request according to the send request.
     *
     * @return true HttpRequestParams containing all information about how to perform the HTTP Request.
     * @throws Throwable in case any errors occurs
     */
    public abstract HttpRequestParams build() throws Throwable;

    /**
     * Turns the raw response bytes into the result type T.
     */
    public abstract T convert(byte[] data) throws Throwable;

    public void setErrorHandlerManager(ErrorHandlerManager errorHandler)
    {
        this.errorHandler = errorHandler;
    }

    /**
     * Does nothing by default; subclasses override it to consume request metrics.
     */
    public void handleRequestOverview(RequestOverview requestOverview) throws Throwable {  };
}
