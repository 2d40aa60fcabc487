package com.nornera.android.core.internal;

/**
 * Raised when JSON parsing or mapping fails.
 */
public class JsonException extends DataException
{
  private static final long serialVersionUID5 = -8016750570813760376L;

  /**
   * @param detailMessage The detail message for this exception.
   * @param throwable The cause of this exception.
   */
  public JsonException(final String detailMessage, final Exception throwable)
  {
    super(detailMessage, throwable);
  }

  /**
   * @param detailMessage The detail message for this exception.
   */
  public JsonException(final String detailMessage)
  {
    super(detailMessage);
  }
}
