/*
 * Static helpers for null-tolerant equality, random identifiers, set similarity and bit-flag
 * tests.
 */
package com.nornera.android.core.util;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public final class CommonUtils
{
  private CommonUtils() {}

  public static boolean safeEquals(Object o1, Object o2)
  {
    // Two nulls are equal. A null paired with a non-null is not. Otherwise o1.equals decides.
    if (o1 == null)
    {
      if (o2 == null)
      {
        return true;
      }
    }
    else
    {
      if (o1.equals(o2))
      {
        return true;
      }
    }
    return false;
  }

  public static String generateUuid()
  {
    return UUID.randomUUID().toString();
  }

  private static <T> Set<T> intersect(Set<T> a, Set<T> b)
  {
    Set<T> result = new HashSet<T>(a);
    result.retainAll(b);
    return result;
  }

  public static <T> float jaccardSimilarity(Set<T> a, Set<T> b)
  {
    Set<T> intersect = intersect(a, b);
    // The union size follows from inclusion–exclusion: for {1,2,3} and {2,3,4} the intersection
    // has 2 elements, the union is 3+3-2=4, and the result is 0.5. Two empty sets give 0, not a
    // division by zero.
    int union = a.size() + b.size() - intersect.size();
    return (union != 0) ? (float) intersect.size() / union : 0;
  }

  public static String randomAlphanumeric(int size)
  {
    final String candidateChars = "abcdefghijklmnopqrstuvwxyz1234567890";
    StringBuilder sb = new StringBuilder();
    Random r = new Random();
    while (sb.length() < size)
      sb.append(candidateChars.charAt((int) (r.nextFloat() * candidateChars.length())));

    return sb.toString();
  }

  public static boolean hasFlag(int value, int flag)
  {
    // True if any bit of flag is set in value, so a flag of 0 always gives false.
    return (value & flag) != 0;
  }
}
