/*
 * Screens each call that the telecom framework passes in. For an outgoing call, it records the
 * direction and the dialed number in shared holders used across the process. For an incoming call,
 * it records the direction and responds so the call rings and is logged as usual. If the direction
 * is neither value, nothing is recorded and no response is sent.
 */
package zenlano.androidapps.calltimer;

import android.content.Intent;
import android.os.IBinder;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.text.TextUtils;

import zenlano.androidapps.calltimer.utils.CallDirectionTracker;
import zenlano.androidapps.calltimer.utils.SharedStringHolder;

public class ScreeningService extends CallScreeningService
{
    @Override
    public IBinder onBind(Intent intent) {
        // Leaves binding to the framework.
        return super.onBind(intent);
    }

    @Override
    public void onScreenCall(Call.Details callDetails)
    {
        if(callDetails == null){
            return;
        }

        // Treated as outgoing when the direction cannot be read
        int callDirection = Call.Details.DIRECTION_OUTGOING;
        try
        {
            // If this throws, the outgoing default set above stays in place.
            callDirection = callDetails.getCallDirection();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (callDirection == Call.Details.DIRECTION_OUTGOING)
        {
            CallDirectionTracker.getInstance().setCallDirection(Call.Details.DIRECTION_OUTGOING);

            String phoneNumber = null;
            try {
                // The handle is a URI such as tel:12345, whose scheme-specific part is 12345. A
                // null handle throws, the exception is caught, and the number stays null.
                phoneNumber = callDetails.getHandle().getSchemeSpecificPart();
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // Skipping empty numbers keeps a number stored by an earlier call from being
            // overwritten with nothing.
            if (!TextUtils.isEmpty(phoneNumber))
            {
                SharedStringHolder.getInstance().setValue(phoneNumber);
            }
        }

        if (callDirection == Call.Details.DIRECTION_INCOMING)
        {
            CallDirectionTracker.getInstance().setCallDirection(Call.Details.DIRECTION_INCOMING);
            try
            {
                allowCall(callDetails);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every flag is false, so the call goes ahead as if it had not been screened.
     */
    private void allowCall(Call.Details callDetails)
    {
        CallResponse.Builder responseToCall = new CallResponse.Builder();
        responseToCall.setDisallowCall(false) // disallow the call
                .setRejectCall(false) // reject the call (instead of silencing it)
                .setSilenceCall(false) // silence the ringer
                .setSkipCallLog(false) // add a log entry to system call log
                .setSkipNotification(false); // skip showing a missed call notification

        CallResponse response = responseToCall.build();
        respondToCall(callDetails, response);
    }
}
