package zenlano.androidapps.calltimer;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

/**
 * Countdown driven by Handler messages against elapsedRealtime, so wall-clock changes do not shift
 * the finish time.
 */
public abstract class CountdownTimer {

    /**
     * Duration of the countdown in millis.
     */
    private final long duration;

    /**
     * The interval in millis that the user receives callbacks
     */
    private final long tickInterval;

    /**
     * @param millisInFuture The number of millis in the future from the call
     *   to {@link #start()} until the countdown is done and {@link #onFinish()}
     *   is called.
     * @param countDownInterval The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     */
    public CountdownTimer(long millisInFuture, long countDownInterval) {
        duration = millisInFuture;
        tickInterval = countDownInterval;
    }

    private static final int MSG = 1;


    // handles counting down
    private Handler tickHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (CountdownTimer.this) {
                // finishTime is recomputed against now on every message, so extendTime takes
                // effect on the next tick.
                final long millisLeft = finishTime - SystemClock.elapsedRealtime();

                // Fires onFinish once and posts nothing further, which ends the loop.
                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < tickInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + tickInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += tickInterval;

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };

    /**
     * Cancel the countdown.
     */
    public final void cancel() {
        // Only stops future messages; onFinish is not called.
        tickHandler.removeMessages(MSG);
    }

    /**
     * Start the countdown.
     */
    public synchronized final CountdownTimer start() {
        if (DebugFlags.enabled) Log.d("CallTimer", "Timer started. Duration: " + duration);
        // A zero or negative duration finishes at once without posting any message.
        if (duration <= 0) {
            onFinish();
            return this;
        }
        finishTime = SystemClock.elapsedRealtime() + duration;
        tickHandler.sendMessage(tickHandler.obtainMessage(MSG));
        return this;
    }

    private long finishTime;

    /**
     * Adds to the current deadline; a negative value shortens it.
     */
    public void extendTime(long millis) {
        finishTime += millis;
    }

    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();
}
