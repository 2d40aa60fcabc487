/*
 * Empty marker type under which DependencyProvider stores and returns services by key.
 */
package com.nornera.android.core.internal;

public interface Component
{
}
