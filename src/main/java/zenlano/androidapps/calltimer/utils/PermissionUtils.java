/*
 * Reports whether the app currently holds one of several runtime permissions. Each named check
 * passes its Manifest permission to hasPermission. hasPermission compares
 * ContextCompat.checkSelfPermission with PERMISSION_GRANTED, so any other result counts as false.
 */
package zenlano.androidapps.calltimer.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
	public static boolean hasCallPhonePermission(Context appContext) {
		return PermissionUtils.hasPermission(appContext,
				Manifest.permission.CALL_PHONE);
	}
	
	public static boolean hasStoragePermission(Context appContext) {
		return PermissionUtils.hasPermission(appContext, 
				Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	public static boolean hasContactsPermission(Context appContext) {
		return PermissionUtils.hasPermission(appContext,
				Manifest.permission.READ_CONTACTS);
	}

	public static boolean hasAnswerCallsPermission(Context appContext) {
		return PermissionUtils.hasPermission(appContext,
				Manifest.permission.ANSWER_PHONE_CALLS);
	}
	
	public static boolean hasPermission(Context appContext, String permission) {
		return ( ContextCompat.checkSelfPermission(appContext, permission) 
						== PackageManager.PERMISSION_GRANTED);
	}
}
