/*
 * Decides whether an ad view's visibility gets measured: only a view reporting that it is playing,
 * or any view that is not an AdContentView, is checked against the percentage; the others yield 1.
 */
package com.nornera.android.ads.tracking;

import android.view.View;

import com.nornera.android.ads.core.AdContentView;

class AdVisibilityChecker {

    int getVisibilityFactor(View contentView, int viewPercentage) {
        return isAdPlaying2(contentView) ? ViewValidator.checkVisibility(contentView, viewPercentage) : 1;
    }

    protected boolean isAdPlaying2(View contentView) {
        if (contentView instanceof AdContentView) {
            return ((AdContentView) contentView).isAdPlaying();
        }

        return true;
    }

    boolean isAtLeast(long elapsedTimeInMilliseconds, int miliseconds) {
        return elapsedTimeInMilliseconds >= miliseconds;
    }

}
