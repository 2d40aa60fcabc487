package zenlano.androidapps.calltimer.ads;

import android.content.Context;
import android.content.Intent;

import zenlano.androidapps.calltimer.SumMedActivity;
import zenlano.androidapps.calltimer.intermod.CallStateHolder;

/**
 * Opens the after-call summary, SumMedActivity, with the balance and the contact of the call that
 * has just ended.
 */
public class CallSummary {

    private boolean video;
    private int disconnectCause;
    private boolean recording;

    public void setCallInfo(boolean isVideo, int disconnectCause, boolean recording) {
        this.video = isVideo;
        this.disconnectCause = disconnectCause;
        this.recording = recording;
    }

    public void onCallEnded(String phoneNumber, String contactName, long remain, long total,
            boolean isDisabled) {
        Context context = CallStateHolder.getInstance().getAppContext();
        if (context == null) return;
        Intent intent = new Intent(context, SumMedActivity.class)
                .putExtra("currentbl", remain)
                .putExtra("total", total)
                .putExtra("phonenumber", phoneNumber)
                .putExtra("contactname", contactName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
