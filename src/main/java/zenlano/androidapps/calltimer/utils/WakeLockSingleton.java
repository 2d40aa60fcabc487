/*
 * Creates on the first call and then returns one process-wide partial wake lock tagged
 * "CallTimer"; the context is used only on that first call.
 */
package zenlano.androidapps.calltimer.utils;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockSingleton {
    private static volatile PowerManager.WakeLock theLock = null;

    public synchronized static PowerManager.WakeLock getLock(Context context) {
        
    	if (theLock == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            theLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CallTimer");
    		// Reference counted, so each acquire needs a matching release before the lock lets go.
    		theLock.setReferenceCounted(true);
    	}
    	
        return theLock;
    }
}
