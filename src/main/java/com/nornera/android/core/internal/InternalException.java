/*
 * Unchecked exception that carries only a message.
 */
package com.nornera.android.core.internal;

public class InternalException extends RuntimeException
{
  private static final long serialVersionUID = 8425068375794108161L;

  public InternalException(String detailMessage)
  {
    super(detailMessage);
  }
}
