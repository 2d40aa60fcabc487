package com.nornera.android.core.internal;

/**
 * Base type for errors reported by the API.
 */
public class ApiException extends DataException
{
  private static final long serialVersionUID2 = 379313514765849112L;

  public ApiException()
  {
    super();
  }

  /**
   * @param detailMessage The detail message for this exception.
   */
  public ApiException(final String detailMessage)
  {
    super(detailMessage);
  }

  /**
   * @param detailMessage The detail message for this exception.
   * @param throwable     The cause of this exception.
   */
  public ApiException(final String detailMessage, final Throwable throwable)
  {
    super(detailMessage, throwable);
  }
}
