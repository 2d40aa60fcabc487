/*
 * Reads two remote config integers, an ad option and a call type, and pushes them into AdsManager.
 * applySettings then enables or disables the MonitorStateReceiver component and, unless it returns
 * early, schedules a native ad preload six seconds later. fetchAdOption runs first and initializes
 * ConfigManager if needed, so fetchCallType normally finds it ready. The adOption and callType
 * fields hold the last fetched values and start at the same defaults the fetch methods fall back
 * to.
 */
package zenlano.androidapps.calltimer;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import zenlano.androidapps.calltimer.ads.AdsManager;
import zenlano.androidapps.calltimer.ads.MonitorStateReceiver;
import zenlano.androidapps.calltimer.ads.NewNativeAdMemo;
import zenlano.androidapps.calltimer.config.ConfigManager;
import zenlano.androidapps.calltimer.intermod.CallStateHolder;

public class AdSettingsManager {
	int adOption = 4;
	int callType = 1;
	private Context context = CallStateHolder.getInstance().getAppContext();
	
	
	/**
	 * When direction is 2 and the receiver ends up disabled, returns before scheduling the ad cache;
	 * any other caller always reaches scheduleAd.
	 */
	public void applySettings(int direction) {
		
		// AD OPTION
		adOption = fetchAdOption();
		Log.i("CallTimer", "===AD OPTION: " + adOption);
		AdsManager.getInstance().setAdOption(adOption);
		
		// CALL TYPE
		callType = fetchCallType();
		AdsManager.getInstance().setCallType(callType);
		Log.d("CallTimer", "===CALL TYPE: " + callType);
		
		// Enable or disable the call state monitor
    	try {
    	    // An exception from the package manager is printed and swallowed, so scheduleAd still
    	    // runs.
    	    ComponentName component = new ComponentName(context, MonitorStateReceiver.class);
    	    // Ad-free always disables the receiver and returns early only for direction 2 with
    	    // call type 1. Otherwise call type 2 enables it, and any other call type disables it
    	    // and returns for direction 2. Example: not ad-free, call type 3, direction 1 disables
    	    // the receiver yet still schedules the preload.
    	    if (AdsManager.getInstance().isAdFree(context)) {
    	        context.getPackageManager().setComponentEnabledSetting(component, 
    	                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
    	                PackageManager.DONT_KILL_APP);
    	        if (direction == 2 && callType == 1) return;
    	    } else {
                if (callType == 2) {
                    context.getPackageManager().setComponentEnabledSetting(component, 
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                } else {
                    context.getPackageManager().setComponentEnabledSetting(component, 
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                    if (direction == 2) return;
                }
    	    }
    	} catch(Exception e) { e.printStackTrace(); }
    	
    	// Schedule loading of the ad cache
    	scheduleAd(adOption);
	}
	
	
	
	/**
	 * Returns 4 when the config value is 4 or -1 or when anything throws, otherwise the stored
	 * value unchanged; the listener registered here only logs.
	 */
	int fetchAdOption() {
		try {
			if (!ConfigManager.getInstance().isInitialized()) {
				ConfigManager.getInstance().init(context, 1, true, BuildConfig.CONFIG_URL);
		        ConfigManager.getInstance().setListener(new ConfigManager.ConfigListener() {
		            @Override
		            public void onComplete() {
		                if (DebugFlags.enabled) {
		                    Log.d("CallTimer", "======== Config completed ======");
		                }
		            }

		            @Override
		            public void onError(String message) {
		                Log.e("CallTimer", "Config error: " + message);
		            }

					@Override
					public void onUpdate(String arg0, Object arg1) {
					}
		        });
			}
            int op = ConfigManager.getInstance().getInt("optionInt");
            if (op == 4 || op == -1)
                return 4;
            else
            	return op;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 4;
	}
	
	/**
	 * Follows the fallback pattern of fetchAdOption but reads callTypeInt through getIntValue,
	 * mapping 1, -1 and any exception to 1.
	 */
	int fetchCallType() {
		try {
			if (!ConfigManager.getInstance().isInitialized()) {
				ConfigManager.getInstance().init(context, 1, true, BuildConfig.CONFIG_URL);
		        ConfigManager.getInstance().setListener(new ConfigManager.ConfigListener() {
		            @Override
		            public void onComplete() {
		                if (DebugFlags.enabled) {
		                    Log.d("CallTimer", "======== Config completed ======");
		                }
		            }

		            @Override
		            public void onError(String message) {
		                Log.e("CallTimer", "Config error: " + message);
		            }

					@Override
					public void onUpdate(String arg0, Object arg1) {
					}
		        });
			}
            int op = ConfigManager.getInstance().getIntValue("callTypeInt");
            if (op == 1 || op == -1)
                return 1;
            else
            	return op;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}
	
	/**
	 * The Handler binds to the calling thread's Looper, so applySettings must run on a thread that
	 * has one. The option is captured now, while the app context is looked up again when the
	 * runnable fires after 6000 ms.
	 */
	void scheduleAd(final int option) {
    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				NewNativeAdMemo cache = NewNativeAdMemo.getInstance();
		    	cache.setContext(CallStateHolder.getInstance().getAppContext());
		    	cache.preloadNativeAd(option);
			}
		} , 6000);
	}
}
