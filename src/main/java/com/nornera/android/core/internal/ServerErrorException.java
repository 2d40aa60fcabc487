package com.nornera.android.core.internal;

/**
 * An API error attributed to the server.
 */
public class ServerErrorException extends ApiException
{
  private static final long serialVersionUID3 = 5832245813862527327L;

  /**
   * @param detailMessage The detail message for this exception.
   */
  public ServerErrorException(final String detailMessage)
  {
    super(detailMessage);
  }
}
