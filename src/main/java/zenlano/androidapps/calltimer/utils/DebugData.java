/*
 * Builds one text report for diagnosis: the default shared preferences, the device's current
 * logcat buffer, the running app processes, and app and device details from the MoPub
 * ClientMetadata singleton. doInBackground runs logcat as a child process and reads its output to
 * the end. It then reads the error stream and joins the parts in this order: preferences, log,
 * processes and client details. The context given to the constructor feeds the preference, process
 * and client parts. The call blocks until logcat's output is read.
 */
package zenlano.androidapps.calltimer.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mopub.common.ClientMetadata;

import zenlano.androidapps.calltimer.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DebugData {
	private Context mContext = null;

	public DebugData(Context c) {
		mContext = c;
	}

	public String doInBackground() {
		StringBuilder log = new StringBuilder("");
        
        final SimpleDateFormat m_logDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
        
		String line = ""; 
		long i = 0;
		
		java.lang.Process process = null;
		BufferedReader bufferedReader = null; 
		
		try {
		    // -d dumps the buffer and exits instead of streaming, so the read loop below reaches
		    // end of stream; -v long writes each entry's header on its own line above the message.
		    process = Runtime.getRuntime().exec("logcat -d -v long");
		    bufferedReader =  new BufferedReader(new InputStreamReader(process.getInputStream()),1024); 
		    
		    BufferedReader errorReader =  new BufferedReader(new InputStreamReader(process.getErrorStream()),1024);
		    
            while ((line = bufferedReader.readLine()) != null) {
                i++;
                log.append(line).append("\n");
            };
				
				
			// Error output is read only after standard output is done, and its lines are only
			// logged, and only when logging is on.
			while((line = errorReader.readLine()) != null) {						
				if (Config.LOGGING) Log.e("CallTimer", "Reading error stream: " + line);
			}					

		} catch (IOException e) {
		    Log.e("CallTimer", "IO exception");
		}
		finally
		{
		     // Runs whether or not reading failed, so after an IOException the report still
		     // carries whatever log text was read before it.
		     if (process != null)
		         process.destroy();
		     if (bufferedReader != null)
		         try {
					bufferedReader.close();
				} catch (IOException e) {
					Log.e("CallTimer", "Error closing buffer");
				}
		}		
		
		// A blank line separates the preference lines from the log, for example "a : 1\n\n"
		// followed by the logcat text.
		return getKeysInfo(mContext) + "\n" + log.toString()+listRunningProcess(mContext);   
	}
	
	  /**
	   * <p>Description: Gets all the keys from shared prefrenace.
	   * </p>
	   * @param c Context
	   * @return String with one "key : value" line per entry
	   */
	  public String getKeysInfo(Context c)
	  {
		  StringBuilder keysinfo = new StringBuilder("");
		 
		  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		  Map<String, ?> prefsAll = prefs.getAll();
		  
		  if (Config.LOGGING) Log.d("CallTimer", "===== BEGIN OF APP PARAMETERS =====");
		  for (Entry<String, ?> entry : prefsAll.entrySet()) {
			  // Each preference becomes one "key : value" line, in the map's iteration order.
			  keysinfo.append(entry.getKey()).append(" : ").append(entry.getValue().toString())
			  	.append("\n");
		  }
		  if (Config.LOGGING) Log.d("CallTimer", "===== END OF APP PARAMETERS =====");			
		  return keysinfo.toString();
	  }
	  
	  public String listRunningProcess(Context c)
		{
			StringBuilder prList = new StringBuilder("");
	        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
	        List< RunningAppProcessInfo > pids = am.getRunningAppProcesses();
	       	        
	        prList.append("===== BEGIN PROCESS INFO ===== " + "\n");
	        
	        // When the system returns no process list, only the begin marker is written and the
	        // end marker is left out.
	        if (pids != null)
	        {
		        for (int p = 0; p < pids.size(); p++)
		        {
		        	prList.append(pids.get(p).processName + "  === Importance: "+pids.get(p).importance+"\n");
		        }

		        prList.append("===== END PROCESS INFO ===== " + "\n");
	        }

	        // The fields below come from the MoPub library's shared metadata object for this
	        // context.
	        ClientMetadata cMData = ClientMetadata.getInstance(c); 
	        
	        prList.append("===== BEGIN OF CLIENT INFO ===== " + "\n");
	        prList.append("Version: "+cMData.getAppVersion() +", ");
	        prList.append("Manutacturer: "+cMData.getDeviceManufacturer()+", ");
	        prList.append("Model: "+cMData.getDeviceModel()+", ");
	        prList.append("Product: "+cMData.getDeviceProduct()+", ");
	        prList.append("OS Version: "+cMData.getDeviceOsVersion()+", ");
	        prList.append("Operator: "+cMData.getNetworkOperatorName()+", ");
	        prList.append("Country: "+cMData.getIsoCountryCode()+" " + "\n");
	        prList.append("===== END OF CLIENT INFO ===== " + "\n");
	        
	        
	        return prList.toString();
		}	
}
