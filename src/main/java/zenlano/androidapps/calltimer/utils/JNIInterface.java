/*
 * Loads the native library "ctopt" on first use and returns one shared object for calling its
 * three native methods. A load failure is logged and rethrown, and instance stays null, so a later
 * call tries again.
 */
package zenlano.androidapps.calltimer.utils;

import android.util.Log;

public class JNIInterface {
	private static JNIInterface instance = null;
	
	public native int IsOptimizable();
	public native byte[] GetOptimizedBArray(long count_to_display);
	public native byte[] GetOptimizedBArrayEnd(long count_to_display);
	
	public static JNIInterface getInstance() throws UnsatisfiedLinkError {
		
		if (instance == null) {
			try {
				System.loadLibrary("ctopt");
				instance = new JNIInterface();
			} catch (UnsatisfiedLinkError error) {
				Log.e("CallTimer","Error loading optimzer: " + error.getMessage());
				throw error;
			}
		}
		
		return instance;
	}

}
