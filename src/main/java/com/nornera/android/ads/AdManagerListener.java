package com.nornera.android.ads;

public class AdManagerListener
{

  public void onAdViewReady(AdManager manager)
  {
  }

  public void onAdError(AdManager manager, AdError error)
  {
  }

  /**
   * Called when the ad will leave the application.
   */
  public void onAdLeftApplication(AdManager manager) {
  }
}
