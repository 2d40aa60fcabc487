/*
 * Compares two readings into a MatchResult and exposes the priority FingerprintMatcher uses to
 * choose among scorers.
 */
package com.nornera.android.location.internal;

public interface Scorer<T>
{
  public int getPriority();
  public MatchResult score(T previous, T current);
}
