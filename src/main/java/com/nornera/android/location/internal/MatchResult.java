/*
 * Outcome of one matcher: a matcher type, a result code (MATCH, MISMATCH or 0 for empty) and extra
 * attributes, which toMetadata flattens into a set of FeatureAttribute entries.
 */
package com.nornera.android.location.internal;

import android.support.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public class MatchResult
{

  public static final int MATCH = 1;

  public static final int MISMATCH = 2;

  @NonNull
  private String matcherType;

  private int result;

  @NonNull
  private Set<FeatureAttribute> attributes;

  public MatchResult(@NonNull String type, int result)
  {
    this.matcherType = type;
    this.result = result;
    this.attributes = new HashSet<>();
  }

  public MatchResult(@NonNull String type, int result, @NonNull Set<FeatureAttribute> attributes)
  {
    this.matcherType = type;
    this.result = result;
    this.attributes = attributes;
  }

  public boolean isMatch()
  {
    return result == MATCH;
  }

  public boolean isEmpty()
  {
    return result == 0;
  }

  public int getResult()
  {
    return result;
  }

  public Set<FeatureAttribute> toMetadata()
  {
    Set<FeatureAttribute> metadataEntries = new HashSet<>();
    // The fixed entries go in first; because FeatureAttribute equality uses only the key, any
    // attribute keyed matcher_type or result is skipped, and for other duplicate keys the first
    // one iterated wins.
    metadataEntries.add(new FeatureAttribute("matcher_type", matcherType));
    metadataEntries.add(new FeatureAttribute("result", resultName(result)));
    for (FeatureAttribute attribute : attributes)
    {
      if (!metadataEntries.contains(attribute))
      {
        metadataEntries.add(attribute);
      }
    }
    return metadataEntries;
  }

  static String resultName(int result)
  {
    switch (result)
    {
      case MATCH:
        return "match";
      case MISMATCH:
        return "mismatch";
      // 0 and any code other than 1 or 2 map to unknown, so an empty result is reported as
      // result=unknown.
      default:
        return "unknown";
    }
  }
}
