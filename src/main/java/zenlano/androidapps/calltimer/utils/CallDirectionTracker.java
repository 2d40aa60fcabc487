package zenlano.androidapps.calltimer.utils;

/**
 * A process-wide slot for the direction (Call.Details.DIRECTION_*) of the call being screened.
 */
public class CallDirectionTracker {
	
	private static final CallDirectionTracker instance = new CallDirectionTracker();
	
	private volatile int callDirection;
	
	private CallDirectionTracker() {
		
	}
	
	public void setCallDirection(int callDirection) {
		this.callDirection = callDirection;
	}
	
	public static CallDirectionTracker getInstance() {
		return instance;
	}
}
