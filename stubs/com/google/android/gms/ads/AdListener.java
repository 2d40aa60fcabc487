// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (Play services ads, not
// rebuilt): the app only clears it, so no callback is declared.
package com.google.android.gms.ads;

public abstract class AdListener {
}
