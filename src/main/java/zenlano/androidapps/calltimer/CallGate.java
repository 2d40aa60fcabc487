/*
 * Process-wide latch between starting and finishing. After tryFinish, cancelled stays true, so
 * tryActivate fails. tryFinish returns true only when nothing was active; otherwise it clears
 * active and returns false.
 */
package zenlano.androidapps.calltimer;

class CallGate {
	private static final CallGate INSTANCE = new CallGate();
	private CallGate() {}
	static CallGate getInstance() {return INSTANCE;}
	
	private volatile boolean active = false;
	private volatile boolean cancelled = false;
	
	public synchronized void clearActive() {
		active = false;
	}
	
	public synchronized boolean tryActivate() {
		if (!cancelled) {
			active = true;
			return true;
		}
		return false;
	}
	
	public synchronized boolean tryFinish() {
		cancelled = true;
		if (!active) {
			return true;
		}
		active = false;
		return false;
	}
}
