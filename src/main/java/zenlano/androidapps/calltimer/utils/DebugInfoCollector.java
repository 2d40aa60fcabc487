/*
 * Builds a plain-text diagnostic report from three parts: the app's default shared preferences, a
 * dump of the device log, and process and device details. collectLogcat drives it. It captures the
 * logcat output first, then calls getAppParameters and getProcessInfo with the constructor's
 * context. It joins the three parts with the preferences first.
 */
package zenlano.androidapps.calltimer.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mopub.common.ClientMetadata;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import zenlano.androidapps.calltimer.DebugFlags;

public class DebugInfoCollector {
	private Context context = null;

	public DebugInfoCollector(Context appContext) {
		this.context = appContext;
	}
	
	/**
	 * "logcat -d" dumps the current buffer and exits, so reading its output to the end finishes.
	 * An IOException is only logged, and the report still comes back with the preference and
	 * process sections plus any log text already read.
	 */
	public String collectLogcat() {
		Process process = null;
		BufferedReader reader = null;
		BufferedReader errReader = null;
		StringBuilder builder = new StringBuilder("");
		long startTime = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
		try {
			process = Runtime.getRuntime().exec("logcat -d -v long");
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
			errReader = new BufferedReader(new InputStreamReader(process.getErrorStream()), 1024);
			String line;
			// Stdout is drained completely before stderr is read. Stderr lines are dropped unless
			// debug logging is on, in which case they go to the app's own log.
			while ((line = reader.readLine()) != null) {
				builder.append(line).append("\n");
			}
		    while ((line = errReader.readLine()) != null) {
		    	if (DebugFlags.enabled) Log.e("CallTimer", "Reading error stream: " + line);
		    }
		} catch (java.io.IOException e) {
			Log.e("CallTimer", "IO exception");
		} finally {
			if (process != null) {
				process.destroy();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException io) {
					Log.e("CallTimer", "Error closing buffer");
				}
			}
		}
		final String appParameters = getAppParameters(context);
		final String processInfo = getProcessInfo(context);
		
		// Each preference line already ends in "\n", so the extra "\n" leaves a blank line between
		// the preferences and the log text.
		return appParameters + "\n" + builder.toString() + processInfo;
	}
	
	/**
	 * Writes one "key : value" line per stored preference, in the map's iteration order; the
	 * BEGIN/END debug logs mark only the call, not the entries.
	 */
	public String getAppParameters(Context appContext) {
		StringBuilder builder = new StringBuilder("");
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
		final Map<String, ?> prefMap = sharedPref.getAll();
		if (DebugFlags.enabled) Log.d("CallTimer", "===== BEGIN OF APP PARAMETERS =====");
		for (final Entry<String, ?> entry : prefMap.entrySet()) {
			builder.append(entry.getKey()).append(" : ").append(entry.getValue().toString()).append("\n");
		}
		if (DebugFlags.enabled) Log.d("CallTimer", "===== END OF APP PARAMETERS =====");
		return builder.toString();
	}
	
	/**
	 * Lists each running app process with its importance, then device and app details from MoPub's
	 * ClientMetadata. The END PROCESS INFO marker is written only when the process list is
	 * non-null.
	 */
	public String getProcessInfo(Context context) {
        ActivityManager manager =  (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        
        List<RunningAppProcessInfo> runningProcessList = null;
		runningProcessList = manager.getRunningAppProcesses();
		
		StringBuilder processBuilder = new StringBuilder("");
		processBuilder.append("===== BEGIN PROCESS INFO ===== \n");
		
		if (runningProcessList != null) {
	        for (int i = 0; i < runningProcessList.size(); i++) {
	        	processBuilder.append(runningProcessList.get(i).processName)
	        	.append("  === Importance: ")
	        	.append(runningProcessList.get(i).importance)
	        	.append("\n");
	        }
	        
	        processBuilder.append("===== END PROCESS INFO ===== \n");
		}
        
        ClientMetadata clientMetadata = ClientMetadata.getInstance(context);
        String patchString = "";
        // FOR ANDROID VERSION >= 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	// Build.VERSION.SECURITY_PATCH exists only from API 23, so older devices omit the
        	// "PD:" field.
        	patchString = "PD: " + Build.VERSION.SECURITY_PATCH + ", ";
        }

        processBuilder.append("===== BEGIN OF CLIENT INFO ===== \n")
        	.append("Version: " + clientMetadata.getAppVersion() + ", ")
        	.append(patchString)
        	.append("Manutacturer: " + clientMetadata.getDeviceManufacturer() + ", ")
        	.append("Model: " + clientMetadata.getDeviceModel() + ", ")
        	.append("Product: " + clientMetadata.getDeviceProduct() + ", ")
        	.append("OS Version: " + clientMetadata.getDeviceOsVersion() + ", ")
        	.append("Operator: " + clientMetadata.getNetworkOperatorName() + ", ")
        	.append("Country: " + clientMetadata.getIsoCountryCode() + " \n");
        
        	
        PackageManager  packManager = null;
        PackageInfo     packInfo = null;
        if (null != context) {
        	packManager = context.getPackageManager();
            try {
                packInfo = packManager.getPackageInfo(context.getPackageName(), 0);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The first install time in milliseconds is appended right after the END marker with no
        // separator. It is left out when the package info lookup failed.
        processBuilder.append("===== END OF CLIENT INFO =====" + ((packInfo!=null)?(packInfo.firstInstallTime):("")) + "\n");
        
        return processBuilder.toString();
	}
}
