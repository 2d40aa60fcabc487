/*
 * Sends a DataPacket as an HTTP request through RequestExecutor. The request is built from the
 * packet bytes and headers derived from its type and flag. It is signed when a signer is present
 * and enabled. Response bytes are returned unchanged, and errors go to an optional listener. The
 * constructor stores the builder's context in the global AppContext, which the request later reads
 * back.
 */
package com.nornera.android.core.internal;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class NetworkRequestor implements DataRequestor<byte[]>
{
  private static final String TAG = Logger.forClass(NetworkRequestor.class);

  private final ErrorParser errorParser;
  private final RequestSigner database;
  private final ErrorListener listener;
  private final ErrorCallback settings;

  /**
   * Copied onto each request before it is executed.
   */
  private boolean enabled;

  public NetworkRequestor(NetworkRequestorBuilder builder)
  {
    // Overwrites the process-wide context that createHttpRequest and onError read.
    AppContext.setContext(builder.context);
    this.errorParser = builder.errorParser;
    this.listener = builder.listener;
    this.database = builder.database;
    this.settings = builder.settings;
    this.enabled = builder.enabled;
  }

  @Override
  public void send(final DataPacket packet, final ApiEndpoint endpoint,
                   final ResultCallback2<byte[]> callback)
  {
    // errorParser goes to BaseRequest. The builder does not require it, so it may be null.
    Request request = new BaseRequest<byte[]>(errorParser)
    {
      @Override
      public HttpRequest createHttpRequest()
          throws Throwable
      {
        HttpRequest request = new HttpRequest(AppContext.getContext(), endpoint);

        request.setBody(packet.getData());

        Map<String, String> headers = new HashMap<>();
        if(packet.getType() == DataPacket.TYPE_JSON || packet.getType() == DataPacket.TYPE_JSON_ARRAY)
        {
          headers.put("Content-Type", "application/json");
        }
        // Default headers are added after Content-Type, so a same-named default header replaces
        // it.
        if(packet.getFlags() == DataPacket.FLAG_WITH_HEADERS)
        {
          headers.putAll(DefaultHeaders.getHeaders());
        }
        request.setHeaders(headers);

        // Signing is skipped when no signer was set or the signer is disabled. The settings may be
        // null, since the builder does not check them.
        if(database != null && database.isEnabled())
        {
          database.sign(request, settings);
        }

        return request;
      }

      @Override
      public byte[] parseResponse(byte[] response)
          throws Throwable
      {
        return parseBytes(response);
      }

      // Called only through BaseRequest. With no listener set, errors are not reported here.
      @Override
      public void onError(RequestError error)
      {
        if(listener != null)
        {
          listener.onError(AppContext.getContext(), error);
        }
      }

      public byte[] parseBytes(byte[] response)
          throws Throwable
      {
        return response;
      }
    };

    request.setEnabled(enabled);

    // Forwards both outcomes, so callers may pass a null callback.
    RequestExecutor.execute(request, new ResultCallback2<byte[]>()
    {
      @Override
      public void onSuccess(byte[] response)
      {
        if(callback != null)
        {
          callback.onSuccess(response);
        }
      }

      @Override
      public void onError(DataException error)
      {
        if(callback != null)
        {
          callback.onError(error);
        }
      }
    });
  }

  /**
   * No field is validated. listener defaults to null and enabled to true.
   */
  public static class NetworkRequestorBuilder
  {
    private Context context;
    private ErrorParser errorParser;
    private RequestSigner database;
    private ErrorListener listener = null;
    private ErrorCallback settings;
    private boolean enabled = true;

    public NetworkRequestorBuilder setContext(Context context)
    {
      this.context = context;

      return this;
    }

    public NetworkRequestorBuilder setErrorParser(ErrorParser errorParser)
    {
      this.errorParser = errorParser;

      return this;
    }

    public NetworkRequestorBuilder setDatabase(RequestSigner database)
    {
      this.database = database;

      return this;
    }

    public NetworkRequestorBuilder setListener(ErrorListener listener)
    {
      this.listener = listener;

      return this;
    }

    public NetworkRequestorBuilder setSettings(ErrorCallback settings)
    {
      this.settings = settings;

      return this;
    }

    public NetworkRequestorBuilder setEnabled(boolean enabled)
    {
      this.enabled = enabled;

      return this;
    }

    public NetworkRequestor build()
    {
      return new NetworkRequestor(this);
    }
  }
}
