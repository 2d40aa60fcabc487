package zenlano.androidapps.calltimer.utils;

/**
 * Process-wide counter with no synchronization on count.
 */
public class CallCounter {
	
	private static final CallCounter instance = new CallCounter();
	
	private int count = 0;
	
	private CallCounter() {

	}

	public static CallCounter getInstance() {
		return instance;
	}
	
	private void reset() {
		count = 0;
	}
	
	// round robin counter 
	// if counter reached limit (int MAX) reset it 
	// and return false; otherwise true on every 16th tick
	public boolean tick() {
		boolean rc = false;
		count++;
		// Before overflow the count resets to 0, and that tick returns false.
		if (count == Integer.MAX_VALUE) { reset(); return false; }
		if ((count % 16) == 0) {
			rc = count/16 > 0;
		}
		return rc;
	}
}
