package com.nornera.android.core.internal;

/**
 * An API error attributed to the client.
 */
public class ClientException extends ApiException
{
  private static final long serialVersionUID6 = 6679959297712544088L;

  public ClientException()
  {
    super();
  }

  /**
   * @param detailMessage The detail message for this exception.
   * @param throwable The cause of this exception.
   */
  public ClientException(String detailMessage, Exception throwable)
  {
    super(detailMessage, throwable);
  }

  /**
   * @param detailMessage The detail message for this exception.
   */
  public ClientException(final String detailMessage)
  {
    super(detailMessage);
  }
}
