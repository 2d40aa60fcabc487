package zenlano.androidapps.calltimer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Map;
import java.util.Map.Entry;

public class EmailDebug {
  /**
   * <p>Description: Gets all the keys from shared prefrenace.
   * </p>
   * @param c Context
   * @return String with one "key : value" line per entry
   */
  public static String getKeysInfo(Context c){
	  
	  // Unlike the DebugData version, every entry is also written to the debug log whatever the
	  // logging setting.
	  Log.d("CallTimer", "Begin get key");
	  
	  StringBuilder keysinfo = new StringBuilder("");
	 
	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
	  Map<String, ?> prefsAll = prefs.getAll();
	  for (Entry<String, ?> entry : prefsAll.entrySet()) {
		  // A preference stored with a null value would throw on toString.
		  keysinfo.append(entry.getKey()).append(" : ").append(entry.getValue().toString())
		  	.append("\n");
		  Log.d("CallTimer","Key "+entry.getKey() + " : " + entry.getValue().toString());
	  }
	  return keysinfo.toString();
  }
}
