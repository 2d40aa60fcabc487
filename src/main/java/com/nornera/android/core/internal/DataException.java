/*
 * Base checked exception for data and API failures. It optionally carries the JSON response that
 * caused it. It also offers helpers that format any Throwable as a message and decide whether an
 * error may be retried.
 */
package com.nornera.android.core.internal;

import org.json.JSONObject;

public class DataException extends Exception
{
  private static final long serialVersionUID = 7852792954976249038L;
  /**
   * Transient, so a deserialized copy has a null response.
   */
  private transient JSONObject response;

  public DataException()
  {
    super();
  }

  /**
   * @param detailMessage The detail message for this exception.
   */
  public DataException(final String detailMessage)
  {
    super(detailMessage);
  }

  /**
   * @param detailMessage The detail message for this exception.
   * @param throwable     The cause of this exception.
   */
  public DataException(final String detailMessage, final Throwable throwable)
  {
    super(detailMessage, throwable);
  }

  /**
   * @param throwable The cause of this exception.
   */
  public DataException(final Throwable throwable)
  {
    super(throwable);
  }

  public String getErrorMessage()
  {
    return describe(this);
  }

  /**
   * Prefixes the message with the class's simple name. If there is no message, it describes the
   * cause recursively. For example, IOException("timeout") gives "IOException: timeout". A
   * message-less RuntimeException caused by it gives "RuntimeException: Cause: IOException:
   * timeout". A null input gives "null". A throwable with neither message nor cause falls back to
   * its toString().
   */
  public static String describe(final Throwable throwable)
  {
    if(throwable != null)
    {
      if(throwable.getMessage() != null)
      {
        final String name = throwable.getClass().getSimpleName();
        return name + ": " + throwable.getMessage();
      }
      else if(throwable.getCause() != null)
      {
        final String name = throwable.getClass().getSimpleName();
        return name + ": " + "Cause: " + describe(throwable.getCause());
      }
    }

    return "" + throwable;
  }

  public JSONObject getResponse()
  {
    return response;
  }

  public void setResponse(final JSONObject response)
  {
    this.response = response;
  }

  /**
   * True for WrappedException and for anything that is not a DataException. False for every other
   * DataException, including the ApiException subclasses.
   */
  public static boolean isRetryable(Throwable error)
  {
    return (error instanceof WrappedException)
        || !(error instanceof DataException);
  }
}
