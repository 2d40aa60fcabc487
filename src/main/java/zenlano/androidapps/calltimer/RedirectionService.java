package zenlano.androidapps.calltimer;

import android.net.Uri;
import android.telecom.Call;
import android.telecom.CallRedirectionService;
import android.telecom.PhoneAccountHandle;
import android.text.TextUtils;

import zenlano.androidapps.calltimer.utils.CallDirectionTracker;
import zenlano.androidapps.calltimer.utils.SharedStringHolder;

/**
 * The service behind the call-redirection role: it records an outgoing call's direction and
 * dialled number, as ScreeningService does, and then places the call unmodified.
 */
public class RedirectionService extends CallRedirectionService
{
    @Override
    public void onPlaceCall(Uri handle, PhoneAccountHandle initialPhoneAccount, boolean allowInteractiveResponse)
    {
        CallDirectionTracker.getInstance().setCallDirection(Call.Details.DIRECTION_OUTGOING);

        String phoneNumber = handle == null ? null : handle.getSchemeSpecificPart();
        // Empty or null numbers never overwrite the number already stored.
        if (!TextUtils.isEmpty(phoneNumber))
        {
            SharedStringHolder.getInstance().setValue(phoneNumber);
        }

        placeCallUnmodified();
    }
}
