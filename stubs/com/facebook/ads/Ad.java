// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (ad SDK, not rebuilt): the type of
// the ad a listener hears about.
package com.facebook.ads;

public interface Ad {
}
