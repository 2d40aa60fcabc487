package com.android.internal.telephony;

/**
 * Stand-in for the hidden platform interface com.android.internal.telephony.ITelephony, which the
 * device's TelephonyManager hands out through its private getITelephony() on releases before
 * Android 9. Only the member CallEnder calls is declared; the device supplies the implementation.
 */
public interface ITelephony {
    boolean endCall();
}
