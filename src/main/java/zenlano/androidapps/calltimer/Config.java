package zenlano.androidapps.calltimer;

/**
 * This is the global logging switch. It is volatile so a change made on one thread is seen by the
 * handler and executor threads that check it.
 */
public class Config
{
    public static final String LOG_TAG = "CallTimer";
    /* Log on or off */
    public static volatile boolean LOGGING = false;
}
