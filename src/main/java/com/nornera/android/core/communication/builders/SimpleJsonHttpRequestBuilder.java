/*
 * Fixes the result type to JSONObject by parsing raw response bytes with DataConverter.JSON.
 * Subclasses supply only build(), and construction needs an ErrorHandlerManager.
 */
package com.nornera.android.core.communication.builders;

import com.nornera.android.core.communication.DataConverter;
import com.nornera.android.core.exception.ErrorHandlerManager;

import org.json.JSONObject;

public abstract class SimpleJsonHttpRequestBuilder extends SimpleHttpRequestBuilder<JSONObject>
{

    protected SimpleJsonHttpRequestBuilder(ErrorHandlerManager errorHandler)
    {
        super(errorHandler);
    }

    @Override
    public JSONObject convert(byte[] data) throws Exception
    {
        return DataConverter.JSON.convert(data);
    }
}
