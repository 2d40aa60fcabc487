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
    private volatile boolean overlayAllowed = true;
    // "incomingcall": incoming calls are timed.
    private volatile boolean permissionGranted = false;
    // "enabledebug"
    private volatile boolean dialogShown = false;
    // "precisemode"
    private volatile boolean notificationShown = false;
    // The current call was ringing (an incoming call).
    private volatile boolean preciseMode = false;
    private volatile boolean ringing = false;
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
        overlayAllowed = PreferenceUtils.isStartStopEnabled(context);
        permissionGranted = PreferenceUtils.isIncomingCallEnabled(context);
    }

    public Context getAppContext() {
        return appContext;
    }

    public void setDialogShown(boolean shown) {
        dialogShown = shown;
    }

    public void setOverlayAllowed(boolean allowed) {
        overlayAllowed = allowed;
    }

    public boolean getOverlayAllowed() {
        return overlayAllowed;
    }

    public void setPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public boolean getPermissionGranted() {
        return permissionGranted;
    }

    public void setNotificationShown(boolean shown) {
        notificationShown = shown;
    }

    public void setPreciseMode(boolean precise) {
        preciseMode = precise;
    }

    public boolean getPreciseMode() {
        return preciseMode;
    }

    public void setRinging(boolean isRinging) {
        ringing = isRinging;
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
