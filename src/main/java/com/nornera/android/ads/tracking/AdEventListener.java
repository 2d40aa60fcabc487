/*
 * Declares the tracking callbacks an ad component calls across an ad's life: request success and
 * failure, load, webview loading, clicks and click coordinates, impressions and screen
 * viewability, video events, rewards, page views and returns to the app. Most methods take the
 * Advertisement plus a duration, a timestamp or an error, and AdEventReporter turns each call into
 * one event record. refreshHeaders differs from the rest: it refreshes the header data used for
 * reporting rather than recording an ad event.
 */
package com.nornera.android.ads.tracking;

import android.graphics.PointF;

import com.nornera.android.ads.rewarded.Reward;
import com.nornera.android.ads.video.VideoEvent;
import com.nornera.android.core.internal.RequestError;

import java.util.Map;

public interface AdEventListener
{
    /**
     * Called to refresh the internal headers used on all the event calls.
     */
    void refreshHeaders();

    void trackWebviewLoading(final Advertisement ad,
                             final long loadTime,
                             final long loadTimestamp);

    void trackWebviewLoadingError(final Advertisement ad,
                                  final long loadTime,
                                  final String errorMessage);

    /**
     * AdEventReporter accepts a null adUnit here and then sends the event under a fresh random
     * session id; it records the boolean under the key success.
     */
    void trackAdLoad(final Advertisement adUnit,
                     final long loadTime,
                     final boolean requiredWebview);

    /**
     * Tracks the coordinates of a click event.
     *
     * @param coordinate     the coordinates of the click
     * @param clickTimestamp the timestamp of the click
     */
    void trackClickCoordinates(Advertisement adUnit,
                               PointF coordinate,
                               boolean handled,
                               String origin,
                               String destination,
                               long clickTimestamp);

    /**
     * Tracking for when a click is performed.
     *
     * @param clickTimestamp the timestamp of the click
     */
    void trackClick(Advertisement adUnit,
                    long clickTimestamp);

    void trackClickError(Advertisement adUnit,
                         Throwable error);

    /**
     * AdEventReporter also reaches this method from its onRequestError callback, so each request
     * error from the pipeline becomes one request_performed_event.
     */
    void trackRequestPerformed(final RequestError requestError);

    /**
     * The given requestSessionId becomes the event's session id directly, instead of the
     * advertisement's request id that the other ad-based methods use.
     */
    void trackAdRequest(final String requestSessionId,
                        final long requestTime,
                        final String requestTargetId,
                        final Advertisement adUnit);

    /**
     * Takes no advertisement, so a failed request can be reported before any ad exists.
     */
    void trackAdRequestFailure(final String requestSessionId,
                               final long requestDuration,
                               final String errorMessage,
                               final String requestTargetId);

    void trackImpression(Advertisement adUnit,
                         long impressionTimestamp);

    void trackImpressionError(final Advertisement adUnit,
                              Throwable error);

    void trackScreenImpression(Advertisement ad,
                               ScreenImpressionInfo screenImpressionInfo);

    void trackBackToApp(Advertisement adUnit,
                        long resumeTimestamp);

    void trackBackToAppError(Advertisement adUnit,
                             Throwable error);

    void trackPageView(Advertisement adUnit,
                       long animationDuration);

    void trackPageViewError(Advertisement adUnit,
                            Throwable error);

    void trackPageLoad(Advertisement adUnit,
                       long resumeTimestamp);


    void trackReward(Advertisement advertisement, Reward reward);

    void trackVideoEventError(Advertisement advertisement,
                              VideoEvent videoEvent,
                              String error);

    /**
     * In AdEventReporter, parameters may be null, but every value inside it is converted with
     * toString, so a null value in the map throws NullPointerException.
     */
    void trackVideoEvent(Advertisement advertisement,
                         VideoEvent videoEvent,
                         Map<String, Object> parameters);

    /**
     * AdEventReporter uses event as the event_type and casts each parameter value to Serializable,
     * so a value of any other type throws ClassCastException.
     */
    void trackAdLoadEvent(Advertisement advertisement,
                          String event,
                          Map<String, Object> parameters);
}
