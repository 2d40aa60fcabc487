/*
 * Judges a previous and a current reading and reports through a TriggerResult whether an event
 * fires.
 */
package com.nornera.android.location.internal;

public interface Trigger<T>
{
  public TriggerResult evaluate(T previous, T current);
}
