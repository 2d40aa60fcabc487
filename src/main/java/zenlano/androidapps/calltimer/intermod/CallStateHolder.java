package zenlano.androidapps.calltimer.intermod;

import android.content.Context;

import zenlano.androidapps.calltimer.utils.PreferenceUtils;

/**
 * Process-wide call and settings flags, and the application context that CallTimerApp hands over
 * in onCreate. The two flags that gate the incoming receiver are read back from the stored
 * preferences when the context arrives, so they hold after a process restart before the settings
 * screen has been opened.
 */
public class CallStateHolder {

    private static final CallStateHolder instance = new CallStateHolder();

    private volatile Context appContext;
    // "startstop": the timer is switched on.
    private volatile boolean timerEnabled = true;
    // "incomingcall": incoming calls are timed.
    private volatile boolean incomingEnabled = false;
    // "enabledebug"
    private volatile boolean debugEnabled = false;
    // "precisemode"
    private volatile boolean preciseMode = false;
    // The current call was ringing (an incoming call).
    private volatile boolean incomingRinging = false;
    // EndCallService is running.
    private volatile boolean serviceRunning = false;
    private volatile boolean muted = false;
    private volatile boolean autoDisconnect = false;
    private volatile boolean callActive = false;
    private volatile int callState = 0;
    private volatile boolean recording = false;

    private CallStateHolder() {
    }

    public static CallStateHolder getInstance() {
        return instance;
    }

    public void setAppContext(Context context) {
        appContext = context;
        timerEnabled = PreferenceUtils.isStartStopEnabled(context);
        incomingEnabled = PreferenceUtils.isIncomingCallEnabled(context);
    }

    public Context getAppContext() {
        return appContext;
    }

    public void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public void setTimerEnabled(boolean enabled) {
        timerEnabled = enabled;
    }

    public boolean getTimerEnabled() {
        return timerEnabled;
    }

    public void setIncomingEnabled(boolean enabled) {
        incomingEnabled = enabled;
    }

    public boolean getIncomingEnabled() {
        return incomingEnabled;
    }

    public void setPreciseMode(boolean precise) {
        preciseMode = precise;
    }

    public void setIncomingRinging(boolean ringing) {
        incomingRinging = ringing;
    }

    public boolean getIncomingRinging() {
        return incomingRinging;
    }

    public void setServiceRunning(boolean running) {
        serviceRunning = running;
    }

    public void setMuted(boolean isMuted) {
        muted = isMuted;
    }

    public void setAutoDisconnect(boolean auto) {
        autoDisconnect = auto;
    }

    public boolean getCallActive() {
        return callActive;
    }

    public int getCallState() {
        return callState;
    }

    public boolean getRecording() {
        return recording;
    }
}
