/*
 * Checks at runtime, through reflection, whether a named class or a public method with given
 * parameter types can be found. Each check returns false and writes an error log instead of
 * throwing.
 */
package zenlano.androidapps.calltimer.utils;

import android.util.Log;

import java.lang.reflect.Method;

public class ClassMethods {
	private static String LOG_TAG = "CallTimer"; 
	
	public static boolean supportClass(String classname) {
 		boolean support = false;
 	    try {
 	    	// Class.forName also initializes the class it finds, so that class's static
 	    	// initializers run during the check.
 	    	Class.forName(classname) ;	
 	    	support = true;
 	    } catch (ClassNotFoundException e) {
 	    	Log.e(LOG_TAG, "Class " + classname + " not found: " + e.getLocalizedMessage());
 	    }
  	    
 	    return support;
 	}
	
	
	public static boolean supportMethod(String classname, String methodname, Class<?>[]	parameters) {
		boolean support = false;
		try {
	         Class<?> aClass;
	         aClass = Class.forName(classname);
	         
	         try {
	        	 @SuppressWarnings("unused")
				Method aMethod = aClass.getMethod(methodname, parameters);
	        	 support = true;
	         } catch (SecurityException e) {
	        	 Log.e(LOG_TAG, "Security error when call getMethod " + methodname + " " + e.getLocalizedMessage());
	         } catch (NoSuchMethodException e) {
	        	 Log.e(LOG_TAG, "No such method " + methodname + ": " + e.getLocalizedMessage());
	         }
	         
	      }catch (ClassNotFoundException e) {
	    	  Log.e(LOG_TAG, "Class " + classname + " not found: " + e.getLocalizedMessage());
	      }
 	    
 	    return support;
 	}
}
