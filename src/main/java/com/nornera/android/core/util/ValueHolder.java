/*
 * Mutable holder for one value; the no-argument constructor and clear both leave it null.
 */
package com.nornera.android.core.util;

public class ValueHolder<T>
{
  private T value;

  public ValueHolder(T value)
  {
    this.value = value;
  }

  public ValueHolder()
  {

  }

  public T getValue()
  {
    return value;
  }

  public void setValue(T value)
  {
    this.value = value;
  }

  public void clear()
  {
    value = null;
  }
}
