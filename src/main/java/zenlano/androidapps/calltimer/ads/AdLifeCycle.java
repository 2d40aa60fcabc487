/*
 * Callbacks through which an ad holder is paused, resumed and destroyed.
 */
package zenlano.androidapps.calltimer.ads;

public interface AdLifeCycle {

    void onAdPaused();

    void onAdResumed();

    void onAdDestroyed();

}
