/*
 * Process-wide registry that maps string keys to Component instances. The singleton is created
 * lazily through an AtomicReference. The instance methods that touch the map are synchronized. The
 * first registration of a key wins. reset drops the whole registry.
 */
package com.nornera.android.core.internal;

import com.nornera.android.core.log.Logger;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public class DependencyProvider
{
  private static final String TAG = Logger.forClass(DependencyProvider.class);

  private static AtomicReference<DependencyProvider> instance = new AtomicReference<>();

  private HashMap<String, Component> services;

  private DependencyProvider()
  {
    services = new HashMap<>();
  }

  /**
   * Several threads may each construct a provider, but compareAndSet keeps only the first. All of
   * them then read the winner.
   */
  private static DependencyProvider getInstance()
  {
    DependencyProvider r = instance.get();

    if(r == null)
    {
      instance.compareAndSet(null, new DependencyProvider());
      r = instance.get();
    }

    return r;
  }

  public static void register(String key, Component provider)
  {
    DependencyProvider provider2 = getInstance();
    provider2.putService(key, provider);
  }

  /**
   * A duplicate key keeps the existing service and only logs a warning.
   */
  private synchronized void putService(String key, Component provider)
  {
    if(!services.containsKey(key))
    {
      services.put(key, provider);
    }
    else
    {
      Logger.warning(TAG, "DependencyProvider already contains a service for key " + key);
    }
  }

  public static void unregister(String key)
  {
    DependencyProvider provider = getInstance();
    provider.removeService(key);
  }

  private synchronized void removeService(String key)
  {
    if(services.containsKey(key))
    {
      services.remove(key);
    }
  }

  /**
   * An unknown key returns null.
   */
  public static synchronized <T extends Component> T getService(String key)
  {
    DependencyProvider provider = getInstance();
    return provider.findService(key);
  }

  /**
   * Because T is erased, this cast performs no check. A type mismatch appears where the caller
   * assigns the result.
   */
  @SuppressWarnings(value = "unchecked")
  private synchronized <T extends Component> T findService(String key)
  {
    try
    {
      return (T) services.get(key);
    }
    catch(NullPointerException | ClassCastException npe)
    {
      Logger.error(TAG, npe.getMessage(), npe);
      return null;
    }
  }

  /**
   * The next call creates an empty registry, so all earlier registrations are gone.
   */
  public static void reset()
  {
    instance.set(null);
  }
}
