package com.nornera.mediation.mopub;

/**
 * Adapter that MoPub will use to load NorneRa native format
 */
@Deprecated
public class NorneRaNativeAdapter extends com.nornera.android.mediation.mopub.NorneRaNativeAdapter
{

}
