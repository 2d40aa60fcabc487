/*
 * Holds one process-wide string, initially null; volatile makes a value set on one thread visible
 * to reads on other threads.
 */
package zenlano.androidapps.calltimer.utils;

public class SharedStringHolder {
	
	private static final SharedStringHolder instance = new SharedStringHolder();
	
	private SharedStringHolder() {
		
	}
	
	private volatile String value = null;
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public static SharedStringHolder getInstance() {
		return instance;
	}
}
