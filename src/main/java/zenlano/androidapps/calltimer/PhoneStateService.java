package zenlano.androidapps.calltimer;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import zenlano.androidapps.calltimer.utils.ChannelNotificationContext;

/**
 * Handles the precise call states that PhoneSateReceiver5 forwards, the same way the plain
 * phone-state path does: a foreground call that starts dialing goes to NewContactFilter, and all
 * three calls idle ends the timing in EndCallService (action 3).
 */
public class PhoneStateService extends Service {

    // PreciseCallState values
    private static final int PRECISE_CALL_STATE_IDLE = 0;
    private static final int PRECISE_CALL_STATE_DIALING = 3;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // PhoneSateReceiver5 starts this with startForegroundService on O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(R.anim.abc_fade_out, new ChannelNotificationContext(getApplicationContext())
                    .buildDefaultNotification(getText(R.string.app_name).toString(),
                            getText(R.string.app_name).toString()).build());
        }
        if (intent != null) {
            int foreground = intent.getIntExtra("foreground_state", PRECISE_CALL_STATE_IDLE);
            int ringing = intent.getIntExtra("ringing_state", PRECISE_CALL_STATE_IDLE);
            int background = intent.getIntExtra("background_state", PRECISE_CALL_STATE_IDLE);
            long startTimeLong = intent.getLongExtra("START_TIME", System.currentTimeMillis());
            if (DebugFlags.enabled) Log.d("CallTimer", "Precise states: " + foreground + ", " + ringing + ", " + background);

            if (foreground == PRECISE_CALL_STATE_DIALING) {
                Intent filterIntent = new Intent(this, NewContactFilter.class)
                        .putExtra("START_TIME", startTimeLong)
                        .putExtra("isprecisestate", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(filterIntent);
                } else {
                    startService(filterIntent);
                }
            } else if (foreground == PRECISE_CALL_STATE_IDLE && ringing == PRECISE_CALL_STATE_IDLE
                    && background == PRECISE_CALL_STATE_IDLE) {
                Intent idleIntent = new Intent(this, EndCallService.class)
                        .putExtra("ACTION_NAME", CallTimerConstants.SEND_ACTION_CANCEL_TIMER)
                        .putExtra("START_TIME", startTimeLong);
                startService(idleIntent);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
