package zenlano.androidapps.calltimer;

/**
 * Receives the time left and fans it out to the TickListeners it holds.
 */
public interface TickSource {
	void onTick(long millisUntilFinished);
	void addObserver(TickListener atl);
}
