/*
 * Holds two values with no setters and compares pairs by both components.
 */
package com.nornera.android.core.util;

import java.io.Serializable;

public class Pair<F, S> implements Serializable
{

    private F first;

    private S second;

    public Pair(F first, S second)
    {
        this.first = first;
        this.second = second;
    }

    public F getFirst()
    {
        return first;
    }

    public S getSecond()
    {
        return second;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof Pair)
        {
            Pair pair = (Pair) o;
            return pair.first.equals(first) && pair.second.equals(second);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Summing makes Pair(a, b) and Pair(b, a) hash alike. equals and hashCode call methods on
        // both components, so both need to be non-null.
        return first.hashCode() + second.hashCode();
    }

}
