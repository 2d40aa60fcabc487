/*
 * Tracks how long an ad view is on screen. resumeTracking and pauseTracking bracket each visible
 * period on SystemClock.elapsedRealtime and add its length to viewedTime, while startTime and
 * displayTime record wall-clock moments from the injected Clock. beginViewability registers the
 * view and notifies onShown at most once, and release drops the view and its registration manager.
 */
package com.nornera.android.ads.tracking;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.internal.Clock;

public class ViewabilityTracker {
    private Advertisement adView;
    private boolean started;
    private RegistrationManager viewabilityTracker;
    private long startTime;
    private long startElapsedTime;
    private long displayTime;
    /**
     * Elapsed-realtime mark of the open visible period; 0 means tracking is not currently resumed.
     */
    private long lastResumeElapsed;
    private long viewedTime;
    private ViewabilityManager.ViewabilityCallback listener;
    private Clock clock;
    private ViewabilityConfig config;
    private boolean stopped;
    /**
     * Set only on pause, as the time from the start mark to that pause.
     */
    private long elapsedSinceStart;

    ViewabilityTracker(Advertisement adView, ViewabilityConfig config, Clock clock,
                       ViewabilityManager.ViewabilityCallback listener) {
        this.adView = adView;
        this.startTime = 0L;
        this.displayTime = 0L;
        this.lastResumeElapsed = 0L;
        this.viewedTime = 0L;
        this.elapsedSinceStart = 0L;
        this.started = false;
        this.stopped = false;
        this.viewabilityTracker = new RegistrationManager(adView);
        this.config = config;
        this.clock = clock;
        this.listener = listener;
    }

    public Advertisement getAdView() {
        return adView;
    }

    public long getDisplayTime() {
        return displayTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getViewedTime() {
        return viewedTime;
    }

    public long getElapsedSinceStart() {
        return elapsedSinceStart;
    }

    int getMinViewDuration() {
        // Gives the config's view ratio percent, or 0 when there is no config.
        return this.config == null ? 0 : this.config.getViewRatioPercent();
    }

    /**
     * Without a config the interval defaults to 2000 for video ads and 1000 otherwise, including
     * when no ad view is set.
     */
    int getPollInterval() {
        if (this.adView == null) {
            return this.config == null ? 1000 : this.config.getAdViewTime();
        } else if (this.adView.isVideo()) {
            return this.config == null ? 2000 : this.config.getVideoTime();
        } else {
            return this.config == null ? 1000 : this.config.getAdViewTime();
        }
    }

    long getAccumulatedViewTime() {
        return this.viewedTime;
    }

    void resumeTracking() {
        long lastElapsedTime = SystemClock.elapsedRealtime();
        // Resuming while already resumed closes the open period first; for example, resumes at
        // 5000 and then 8000 add 3000 to viewedTime and restart the period at 8000.
        if (this.lastResumeElapsed > 0L) {
            this.viewedTime += lastElapsedTime - this.lastResumeElapsed;
        } else {
            if (this.listener != null) {
                this.listener.onFocusChanged(true);
            }
            this.stopped = true;
        }

        // The start marks are taken only once, by whichever of resumeTracking or ensureStartTime
        // runs first.
        if (this.startElapsedTime == 0L) {
            this.startTime = this.clock.getCurrentTime();
            this.startElapsedTime = SystemClock.elapsedRealtime();
        }

        this.lastResumeElapsed = lastElapsedTime;
    }

    void ensureStartTime() {
        if (this.startElapsedTime == 0L) {
            this.startTime = this.clock.getCurrentTime();
            this.startElapsedTime = SystemClock.elapsedRealtime();
        }
    }

    void beginViewability(Context context) {
        // Runs once; after release there is no registration manager, so the block is skipped.
        if (!this.started && this.viewabilityTracker != null) {
            this.displayTime = this.clock.getCurrentTime();
            this.viewabilityTracker.registerAll(context);
            this.started = true;

            if (this.listener != null) {
                this.listener.onShown();
            }
        }
    }

    protected void registerWithController(Context context) {
        if (this.adView != null && context != null) {
            // The context is only checked for null and is not passed on.
            AdServiceLocator.getAdsController().trackScreenImpression(this.adView, this);
        }
    }

    protected void pauseTracking() {
        long lastElapsedTime = SystemClock.elapsedRealtime();
        // Example: with the start mark at 2000, a resume at 5000 and a pause at 9000, viewedTime
        // grows by 4000 and elapsedSinceStart becomes 7000.
        if (this.lastResumeElapsed > 0L) {
            this.viewedTime += lastElapsedTime - this.lastResumeElapsed;
            this.elapsedSinceStart = lastElapsedTime - this.startElapsedTime;

            if (this.listener != null) {
                this.listener.onFocusChanged(false);
            }
        }

        this.lastResumeElapsed = 0L;

        // Time viewed before beginViewability has run is discarded.
        if (!this.started) {
            this.viewedTime = 0L;
        }

        if (!this.stopped) {
            if (this.listener != null) {
                this.listener.onFocusChanged(false);
            }
            this.stopped = true;
        }
    }

    public boolean isStarted() {
        return this.started;
    }

    public void release() {
        // After release, beginViewability and registerWithController do nothing, while the time
        // getters keep returning the recorded values.
        this.adView = null;
        this.viewabilityTracker = null;
    }
}
