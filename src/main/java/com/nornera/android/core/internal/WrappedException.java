package com.nornera.android.core.internal;

/**
 * A DataException that still counts as retryable.
 */
public class WrappedException extends DataException
{
  private static final long serialVersionUID4 = 965524162439211216L;

  public WrappedException()
  {
    super();
  }

  /**
   * @param detailMessage The detail message for this exception.
   * @param throwable     The cause of this exception.
   */
  public WrappedException(String detailMessage, Throwable throwable)
  {
    super(detailMessage, throwable);
  }

  /**
   * @param detailMessage The detail message for this exception.
   */
  public WrappedException(String detailMessage)
  {
    super(detailMessage);
  }

  /**
   * @param t The cause of this exception.
   */
  public WrappedException(Throwable t)
  {
    // Uses the described cause as the message, so getMessage is never null for a non-null cause.
    this(describe(t), t);
  }
}
