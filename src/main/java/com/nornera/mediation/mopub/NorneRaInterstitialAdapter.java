package com.nornera.mediation.mopub;

/**
 * Adapter that MoPub will use to load NorneRa interstitial format
 */
@Deprecated
public class NorneRaInterstitialAdapter extends com.nornera.android.mediation.mopub.NorneRaInterstitialAdapter
{

}
