/*
 * Runs a set of scorers and a set of triggers over a previous and current reading. findMatch keeps
 * the non-empty result whose scorer has the highest priority and stores that priority for
 * getBestPriority. findTrigger returns the first triggered result. Both sets are HashSets, so
 * equal members collapse and the trial order is not fixed.
 */
package com.nornera.android.location.internal;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class FingerprintMatcher<T>
{

  private int bestPriority;
  private Set<Scorer<T>> scorers;
  private Set<Trigger<T>> triggers;



  public FingerprintMatcher(Collection<Scorer<T>> scorers, Collection<Trigger<T>> triggers)
  {
    this.scorers = new HashSet<Scorer<T>>(scorers);
    this.triggers = new HashSet<Trigger<T>>(triggers);
  }

  public MatchResult findMatch(T previous, T current)
  {
    MatchResult bestMatch = new MatchResult("cached_fp", 0);
    MatchResult result;
    // Reset on every call, so getBestPriority reflects only the latest findMatch and stays 0 when
    // no scorer wins.
    bestPriority = 0;

    for (Scorer<T> scorer : scorers)
    {
      result = scorer.score(previous, current);
      // Priority is read after score, so a scorer that sets its priority while scoring, as
      // GpsScorer does, is compared on the new value; ties keep the earlier result.
      if (!result.isEmpty() && scorer.getPriority() > bestPriority)
      {
        bestPriority = scorer.getPriority();
        bestMatch = result;
      }
    }

    return bestMatch;
  }

  public TriggerResult findTrigger(T previous, T current)
  {
    TriggerResult result;

    for (Trigger<T> trigger : triggers)
    {
      result = trigger.evaluate(previous, current);
      if (result.isTriggered())
      {
        return result;
      }
    }

    return new TriggerResult("unknown", 0);
  }

  public int getBestPriority()
  {
    return bestPriority;
  }
}
