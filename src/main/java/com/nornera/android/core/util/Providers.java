package com.nornera.android.core.util;

import android.content.Context;

public interface Providers
{

  /**
   * Provider interface for factories capable of creating objects without requiring any parameters
   * during create invocation.
   */
  interface Factory<T> extends Provider
  {

    /**
     * All three factories extend Provider, so ServiceRegistry.get can return them.
     */
    T create();

  }

  /**
   * Provider interface for factories capable of creating objects from a given {@link Context}.
   */
  interface ContextFactory<T> extends Provider
  {

    T create(Context context);

  }

  /**
   * Provider interface for factories capable of creating objects from a given {@link Context}
   * and an UncaughtExceptionHandler.
   */
  interface HandlerFactory<T> extends Provider
  {

    /**
     * coreHandler is passed to the created object at creation time.
     */
    T create(Context context, Thread.UncaughtExceptionHandler coreHandler);

  }

}
