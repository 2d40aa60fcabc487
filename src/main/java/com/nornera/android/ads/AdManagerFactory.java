/*
 * Creates AdManager instances for native ads. Every overload delegates to the four-argument one,
 * which wraps the binder in a NativeAdManagerBuilder and passes null for any omitted listener or
 * tracker.
 */
package com.nornera.android.ads;

import com.nornera.android.ads.nativeads.NativeAdManagerBuilder;
import com.nornera.android.ads.nativeads.NativeViewBinder;
import com.nornera.android.ads.tracking.ViewabilityManager;

/**
 * Factory class that creates {@link AdManager}s
 */
public class AdManagerFactory
{
  public static AdManager createNativeAdManager(NativeViewBinder nativeViewBinder, AdType adType,
                                                AdManagerListener adManagerListener, ViewabilityManager viewabilityManager)
  {
    // AdManager replaces a null tracker with a new ViewabilityManager, while a null listener only
    // means no callbacks until setAdManagerListener is called.
    NativeAdManagerBuilder adManagerBuilder = new NativeAdManagerBuilder().withBinder(nativeViewBinder);
    return new AdManager(adManagerBuilder, adType, viewabilityManager, adManagerListener);
  }

  public static AdManager createNativeAdManager(NativeViewBinder nativeViewBinder, AdType adType, AdManagerListener adManagerListener)
  {
    return createNativeAdManager(nativeViewBinder, adType, adManagerListener, null);
  }

  public static AdManager createNativeAdManager(NativeViewBinder nativeViewBinder, AdType adType, ViewabilityManager viewabilityManager)
  {
    return createNativeAdManager(nativeViewBinder, adType, null, viewabilityManager);
  }

  public static AdManager createNativeAdManager(NativeViewBinder nativeViewBinder, AdType adType)
  {
    return createNativeAdManager(nativeViewBinder, adType, null, null);
  }
}
