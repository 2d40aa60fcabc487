/*
 * Phone state listener whose precise call state callback only writes a debug log, and only when
 * Config.LOGGING is on.
 */
package zenlano.androidapps.calltimer;

import android.telephony.PhoneStateListener;
import android.util.Log;

public class PreciseStateListener extends PhoneStateListener
{

    public void onPreciseCallStateChanged(Object preciseState)
    {
        if (Config.LOGGING)
        {
            Log.d(Config.LOG_TAG, "Precise State listner called");
        }
    }

}
