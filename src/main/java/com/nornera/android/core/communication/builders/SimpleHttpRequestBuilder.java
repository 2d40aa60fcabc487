/*
 * Abstract base that only declares build() and convert() again and leaves both to subclasses. Its
 * constructors pass an optional ErrorHandlerManager up to HttpRequestBuilder.
 */
package com.nornera.android.core.communication.builders;

import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.exception.ErrorHandlerManager;

public abstract class SimpleHttpRequestBuilder<T> extends HttpRequestBuilder<T>
{

    public SimpleHttpRequestBuilder()
    {
        super();
    }

    public SimpleHttpRequestBuilder(ErrorHandlerManager errorHandler)
    {
        super(errorHandler);
    }

    public abstract HttpRequestParams build() throws Throwable;

    public abstract T convert(byte[] data) throws Throwable;
}
