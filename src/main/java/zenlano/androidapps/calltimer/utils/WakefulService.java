/*
 * Base IntentService that holds the shared wake lock from the moment an intent is started until
 * the subclass's processIntent has finished with it. Unlike WakefulFilter, intents are redelivered
 * if the process dies before handling completes, and START_REDELIVER_INTENT is returned to keep
 * that behaviour.
 */
package zenlano.androidapps.calltimer.utils;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Base class for services that facilitate starting wakeful IntentService processing.
 *
 */
public abstract class WakefulService extends IntentService {
    public WakefulService(String s) {
        super(s);
        setIntentRedelivery(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PowerManager.WakeLock wl = WakeLockSingleton.getLock(getApplicationContext());
        wl.acquire();
        super.onStartCommand(intent, flags, startId);

        return Service.START_REDELIVER_INTENT;

    }

    @Override
    protected final void onHandleIntent(Intent intent) {

        try {
            processIntent(intent);
        } finally {
            PowerManager.WakeLock wl = WakeLockSingleton.getLock(getApplicationContext());
            // Released in finally so an exception from processIntent cannot leave the device
            // awake; isHeld avoids releasing a lock that is not held.
            if(wl.isHeld() == true){
                wl.release();
            }
        }

    }

    protected abstract void processIntent(Intent intent);

}
