// Stand-in for the MoPub SDK's com.mopub.network.Networking (not on Maven Central). The stand-in
// ads reach no network; the scheme choice is only kept.
package com.mopub.network;

public class Networking {

    private static volatile boolean useHttps = false;

    public static void useHttps(boolean newUseHttps) {
        useHttps = newUseHttps;
    }
}
