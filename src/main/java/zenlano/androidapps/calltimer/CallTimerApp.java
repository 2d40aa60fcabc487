/*
 * Application subclass that keeps itself in a static field and, during onCreate, passes the
 * application context to the CallStateHolder singleton.
 */
package zenlano.androidapps.calltimer;

import android.app.Application;
import android.content.Context;

import zenlano.androidapps.calltimer.intermod.CallStateHolder;

public class CallTimerApp extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        if(appContext != null){
            callStateHolder.setAppContext(appContext.getApplicationContext());
        }
    }

    /**
     * Static initialisation creates the holder before onCreate runs, so it has no context until
     * onCreate sets it.
     */
    public static final CallStateHolder callStateHolder = CallStateHolder.getInstance();
}
