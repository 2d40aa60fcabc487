package zenlano.androidapps.calltimer.ads;

import android.content.Context;

import zenlano.androidapps.calltimer.intermod.CallStateHolder;
import zenlano.androidapps.calltimer.utils.PreferenceUtils;

/**
 * Process-wide ad policy state: whether the timer and incoming timing are on, whether the call
 * service, the ad service and the summary screen are running, and the ad option and call type
 * that remote config gives.
 */
public class AdsManager {

    private static AdsManager instance = null;

    private boolean timerEnabled;
    private boolean incomingEnabled;
    private boolean preciseMode = false;
    private boolean serviceActive = false;
    private boolean callEnded = false;
    private boolean adServiceRunning = false;
    private boolean summaryShown = false;
    private int adOption = 4;
    private int callType = 1;

    /**
     * The switches start from the stored preferences, so they hold after a process restart.
     */
    private AdsManager() {
        Context context = CallStateHolder.getInstance().getAppContext();
        timerEnabled = PreferenceUtils.isStartStopEnabled(context);
        incomingEnabled = PreferenceUtils.isIncomingCallEnabled(context);
    }

    public static synchronized AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public synchronized void setTimerEnabled(boolean enabled) {
        timerEnabled = enabled;
    }

    /** The widget's name for setTimerEnabled. */
    public void setStartStop(boolean enabled) {
        setTimerEnabled(enabled);
    }

    public synchronized void setIncomingEnabled(boolean enabled) {
        incomingEnabled = enabled;
    }

    /** The widget's name for setIncomingEnabled. */
    public void setIncomingCall(boolean enabled) {
        setIncomingEnabled(enabled);
    }

    public synchronized void setPreciseMode(boolean precise) {
        preciseMode = precise;
    }

    public synchronized void setServiceActive(boolean active) {
        serviceActive = active;
        if (active) {
            callEnded = false;
        }
    }

    public synchronized void setCallEnded(boolean ended) {
        callEnded = ended;
    }

    public synchronized void setAdServiceRunning(boolean running) {
        adServiceRunning = running;
    }

    public synchronized boolean isAdServiceRunning() {
        return adServiceRunning;
    }

    public synchronized void setSummaryShown(boolean shown) {
        summaryShown = shown;
    }

    /**
     * The background banner is not usable yet while the ad service is still loading it.
     */
    public synchronized boolean isBannerExpired() {
        return adServiceRunning;
    }

    /**
     * The off-hook step of an incoming call goes on only while the timer and incoming timing are
     * on and the call service, started by the ringing step, is running.
     */
    public synchronized boolean shouldShowAds() {
        return timerEnabled && incomingEnabled && serviceActive;
    }

    public synchronized void setAdOption(int option) {
        adOption = option;
    }

    public synchronized void setCallType(int type) {
        callType = type;
    }

    /**
     * The app has no purchase flow, so no install is ad-free.
     */
    public boolean isAdFree(Context context) {
        return false;
    }
}
