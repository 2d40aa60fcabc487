/*
 * Defaults to false; debug Log.d calls in other classes check it first.
 */
package zenlano.androidapps.calltimer;

public class DebugFlags {
    public static volatile boolean enabled;
}
