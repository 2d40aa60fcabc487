/*
 * Holds process-wide call and ad flags in one lazily created singleton reached through
 * getInstance. Most accessors are synchronized on the instance. The incoming number and the
 * end-call flag are plain fields with unsynchronized accessors. The incoming-call setting is
 * cached in a field and, while mIncomingInitialized is false, reloaded from default shared
 * preferences whenever isEnableIncoming gets a context.
 */
package zenlano.androidapps.calltimer.ads;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

public class GlobalVar {

    private boolean mNoEndCall, mIncomingInitialized = false;
    private int callState;
    private boolean isEndCallRunning = false;
    private boolean mEnableIncoming = false;

    private boolean isAdIntentRunning = false;

    /**
     * Defaults to the background banner type until setAdType changes it.
     */
    private int adType = DynaNativeAd.BACKGROUND_BANNER_AD_TYPE;


    public synchronized boolean isAdActivityRunning() {
        return isAdRunning;
    }

    public synchronized void setAdActivityRunning(boolean adActivityRunning) {
        isAdRunning = adActivityRunning;
    }

    /**
     * Volatile as well as guarded by the synchronized accessors above.
     */
    private volatile boolean isAdRunning = false;

    private String incomingNumber = null;

    public String getIncomingNumber() {
        return incomingNumber;
    }

    public void setIncomingNumber(String incomingNumber) {
        this.incomingNumber = incomingNumber;
    }

    public synchronized boolean isNoEndCall() {
        return mNoEndCall;
    }

    public synchronized void setNoEndCall(boolean mNoEndCall) {
        this.mNoEndCall = mNoEndCall;
    }

    public synchronized int getCallState() {
        return callState;
    }

    public synchronized void setCallState(int callState) {
        this.callState = callState;
        Log.d("CallTimer", "===Catched call state: " + this.callState);
    }

    public synchronized boolean isAdIntentRunning() {
        return isAdIntentRunning;
    }

    public synchronized void setAdIntentRunning(boolean adIntentRunning) {
        isAdIntentRunning = adIntentRunning;
    }

    public synchronized int getAdType() {
        return adType;
    }

    public synchronized void setAdType(int adType) {
        this.adType = adType;
    }

    private GlobalVar() {
    }

    private static GlobalVar instance = null;


    public synchronized boolean isEnableIncoming(Context context) {

        // With a null context, or once mIncomingInitialized is true, the cached value is returned
        // as is; a failed preference read also leaves it unchanged.
        if (!mIncomingInitialized && context != null) {
            try {
                // Reads the boolean stored under key incomingcall, giving false when the key is
                // absent.
                mEnableIncoming = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("incomingcall", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("CallTimer", "Incoming call config: " + mEnableIncoming);
        return mEnableIncoming;
    }


    /**
     * Only sets the cache: a later isEnableIncoming call with a context, while
     * mIncomingInitialized is false, replaces this value with the stored preference.
     */
    public synchronized void setEnableIncoming(boolean enableIncoming) {
        this.mEnableIncoming = enableIncoming;
        Log.d("CallTimer", "===Incoming config set to: " + this.mEnableIncoming);
    }


    public boolean isEndCallRunning() {
        return isEndCallRunning;
    }

    public void setEndCallRunning(boolean endCallRunning) {
        isEndCallRunning = endCallRunning;
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static GlobalVar getInstance() {
        if (instance == null) {
            synchronized (GlobalVar.class) {
                if (instance == null) {
                    instance = new GlobalVar();
                }
            }
        }
        return instance;
    }
}
