/*
 * A pluggable handler that claims error keys and may raise a DataException from the error text.
 */
package com.nornera.android.core.internal;

public abstract class ErrorHandler
{
  public abstract boolean accepts(String key);

  public abstract void handle(String message)
      throws DataException;
}
