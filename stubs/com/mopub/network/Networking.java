// Stand-in for the MoPub SDK's com.mopub.network.Networking (ad SDK, not rebuilt). The stand-in ads
// reach no network, so the choice of scheme has nothing to act on.
package com.mopub.network;

public class Networking {

    public static void useHttps(boolean useHttps) {
    }
}
