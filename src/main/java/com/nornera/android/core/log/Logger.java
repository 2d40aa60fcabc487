package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.AppContext;

/**
 * This will simply be a wrapper of the Log class to help
 * display all application log with the same TAG.
 * 
 * @hide
 */
public final class Logger
{

	/**
	 * Shared prefix for every SDK log tag.
	 */
	public static final String TAG = "NorneRa";

	private Logger()
	{
	}

	/**
	 * Generate a tag for the specified log tag
	 *
	 * @param tag the log tag
	 * @return a log tag that can be printed by {@link #e(String, String)}
	 */
	public static String makeTag(String tag)
	{
		// For example, makeTag("Ads") gives "NorneRa:Ads".
		return Logger.TAG + ":" + tag;
	}

	/**
	 * Generate a tag for the specified class type
	 *
	 * @param clazz the class
	 * @return a log tag that can be printed by {@link #e(String, String)}
	 */
	public static String makeTag(Class<?> clazz)
	{
		return Logger.TAG + ":" + clazz.getSimpleName();
	}

	/**
	 * Log error
	 *
	 * @param context local context
	 * @param tag TAG for debugging
	 * @param msg Message for debugging
	 * @param tr Throwable exception for debugging
	 */
	public static void e(Context context, String tag, String msg, Throwable tr)
	{
		// Overloads that take a Context also write the message to the file log. The stack trace
		// goes only to logcat.
		Log.e(tag, msg, tr);
		FileLogger.insert(context, msg);
	}

	/**
	 * Log error
	 *
	 * @param tag TAG for debugging
	 * @param msg Message for debugging
	 * @param tr Throwable exception for debugging
	 */
	public static void e(String tag, String msg, Throwable tr)
	{
		Log.e(tag, msg, tr);
	}

	public static void e(String tag, String msg)
	{
		Log.e(tag, msg);
	}

	/**
	 * Log warning
	 *
	 * @param tag TAG for debugging
	 * @param msg Message for debugging
	 * @param tr Exception for debugging
	 */
	public static void w(String tag, String msg, Exception tr)
	{
		Log.w(tag, msg, tr);
	}

	public static void w(String tag, String msg)
	{
		Log.w(tag, msg);
	}

	public static void i(String tag, String msg)
	{
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg)
	{
		Log.d(tag, msg);
	}


	public static void w(Context context, String tag, String msg)
	{
		Log.w(tag, msg);
		FileLogger.insert(context, msg);
	}

	/**
	 * Log warnings
	 *
	 * @param context local context
	 * @param tag TAG for debugging
	 * @param msg Message for debugging
	 * @param tr Exception for debugging
	 */
	public static void w(Context context, String tag, String msg, Throwable tr)
	{
		Log.w(tag, msg, tr);
		FileLogger.insert(context, msg);
	}

	/**
	 * Log info
	 *
	 * @param context local context
	 * @param tag TAG for debugging
	 * @param msg Message for debugging
	 */
	public static void i(Context context, String tag, String msg)
	{
		Log.i(tag, msg);
		FileLogger.insert(context, msg);
	}

	/**
	 * Log debug messages
	 *
	 * @param context local context
	 * @param tag TAG for debugging
	 * @param msg Message for debugging
	 */
	public static void d(Context context, String tag, String msg)
	{
		Log.d(tag, msg);
		FileLogger.insert(context, msg);
	}

	/**
	 * Log critical error
	 *
	 * @param msg Tag for the log entry
	 * @param tr Throwable exception for debugging
	 */
	static void logCriticalError(String msg, Throwable tr)
	{
		// Without a stored app context the entry cannot reach the file log and goes only to
		// logcat.
		if(AppContext.sContext != null){
			e(AppContext.get(), msg, "NorneRa critical error: " + tr.getMessage(), tr);
		}else{
			e(msg,"NorneRa critical error", tr);
		}
	}
}
