/*
 * Spots the start of outgoing calls in PHONE_STATE broadcasts and hands them to NewContactFilter
 * with a wall-clock start time. The ringing flag in CallStateHolder separates answered incoming
 * calls from dialed ones: an OFFHOOK that follows a RINGING is ignored until the next IDLE. On
 * Android Q and later, if this app holds the call redirection role, OFFHOOK is skipped whenever
 * CallGate.tryActivate returns false.
 */
package zenlano.androidapps.calltimer;

import android.annotation.TargetApi;
import android.app.role.RoleManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import zenlano.androidapps.calltimer.intermod.CallStateHolder;

/**
 * Turns PHONE_STATE changes into outgoing-call events. RINGING sets the ringing flag, and IDLE clears
 * it along with the CallGate.
 */
public class OutEventGen extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

            if (context == null) return;
            if (intent == null) return;





            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // A broadcast without a state is ignored.
            if (state == null) return;

            if(TelephonyManager.EXTRA_STATE_IDLE.equals(state))
            {

                CallStateHolder.getInstance().setIncomingRinging(false);
                // IDLE ends the call, so both the ringing flag and the CallGate are reset before
                // the next call's OFFHOOK checks them.
                CallGate.getInstance().clearActive();

            }
             else if(TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state))
            {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    // A true result means the call redirection path owns this call, so no outgoing
                    // event is raised here.
                    if (isCallRedirectionActive(context)) return;
                }

                // The ringing flag set during RINGING means this OFFHOOK belongs to an answered
                // incoming call, so it is not treated as outgoing. It stays set until IDLE.
                if (CallStateHolder.getInstance().getIncomingRinging()) return;


                // Wall-clock time, which NewContactFilter forwards as START_TIME.
                long startTimeLong = System.currentTimeMillis();

                // If the broadcast carries no number this is null. NewContactFilter accepts that,
                // and on Q and later its list modes use SharedStringHolder instead.
                String sendPhoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);



                Log.i("CallTimer", "===Offhook gen:O , Number: " + sendPhoneNumber);

                Intent contactFilterIntent = new Intent(context, NewContactFilter.class)
                        .putExtra("sendPhoneNumber", sendPhoneNumber)
                        .putExtra("START_TIME", startTimeLong)
                        .putExtra("isprecisestate", false);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    context.startForegroundService(contactFilterIntent);
                }
                else
                {
                    context.startService(contactFilterIntent);
                }

            }
            else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state))
            {
                CallStateHolder.getInstance().setIncomingRinging(true);

            }




    }

    /**
     * Returns true only on Q and later when the role is available and held and
     * CallGate.tryActivate returns false. Every other path returns false, letting OFFHOOK proceed.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private boolean isCallRedirectionActive(Context context)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false;
        RoleManager rm = null;
        try
        {
            // An exception here leaves rm null, which the next check turns into false.
            rm = (RoleManager) context.getSystemService(Context.ROLE_SERVICE);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (rm == null) return false;


        if (rm.isRoleAvailable(RoleManager.ROLE_CALL_REDIRECTION) == false) return false;

        if (rm.isRoleHeld(RoleManager.ROLE_CALL_REDIRECTION) == false) return false;

        // Call redirection role held: skip here unless the gate can be activated
        return !CallGate.getInstance().tryActivate();
    }
}
