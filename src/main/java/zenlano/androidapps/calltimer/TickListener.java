/*
 * Priority is used as an observer array index, so 0 or 1.
 */
package zenlano.androidapps.calltimer;

public interface TickListener {
	void onTick(long millisUntilFinished);
	int getPriority();
}
