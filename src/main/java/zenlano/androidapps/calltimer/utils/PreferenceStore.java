package zenlano.androidapps.calltimer.utils;

import zenlano.androidapps.calltimer.intermod.CallStateHolder;

/**
 * Reads settings through the application context that CallStateHolder holds, for callers that
 * have no Context of their own.
 */
public class PreferenceStore {
	
	private static final PreferenceStore instance = new PreferenceStore();
	
	private PreferenceStore() {
		
	}
	
	public static PreferenceStore getInstance() {
		return instance;
	}
	
	/**
	 * The timer switch, "startstop".
	 */
	public boolean isEndCallServiceEnabled() {
		return PreferenceUtils.isStartStopEnabled(CallStateHolder.getInstance().getAppContext());
	}
}
