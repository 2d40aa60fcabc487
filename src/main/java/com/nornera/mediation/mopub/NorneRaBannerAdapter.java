package com.nornera.mediation.mopub;

/**
 * Adapter that MoPub will use to load NorneRa banner format
 */
@Deprecated
public class NorneRaBannerAdapter extends com.nornera.android.mediation.mopub.NorneRaBannerAdapter
{

}
