package zenlano.androidapps.calltimer;

/**
 * Receives elapsed time and fans it out to the TickListeners it holds.
 */
public interface TickSource {
	void onTick(long millisElapsed);
	void addObserver(TickListener atl);
}
