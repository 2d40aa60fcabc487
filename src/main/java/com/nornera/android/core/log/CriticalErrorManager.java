package com.nornera.android.core.log;

import android.content.Context;

import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.data.local.database.DatabaseStorage;
import com.nornera.android.core.data.local.database.LazyCloseSQLiteOpenHelper;
import com.nornera.android.core.data.remote.DataController;
import com.nornera.android.core.data.remote.DataRequestor;
import com.nornera.android.core.data.remote.JSONProcessor;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.SaltedDelayedTask;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.time.TimeProvider;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Manager that handles the entire process of failure logging.
 * 
 * @hide
 */
public class CriticalErrorManager implements Thread.UncaughtExceptionHandler
{
	private static final String logTag = Logger.makeTag(CriticalErrorManager.class);
	private static final DateFormat dateFormat;
	@AccessedByTests
	private static final ErrorHandlerManager errorHandlerManager;
	@AccessedByTests
	private static AtomicReference<CriticalErrorManager> instanceRef;

	@AccessedByTests
	private SaltedDelayedTask enableTask;

	private Context context;
	@AccessedByTests
	private DataController dataController;
	private final Map<String, Serializable> extraParams;

	static
	{
		// Fixed English locale and UTC, so timestamps stay the same on every device whatever its
		// settings.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		errorHandlerManager = new ErrorHandlerManager();

		instanceRef = new AtomicReference<CriticalErrorManager>();
	}

	/**
	 * Keeps the application context so the singleton does not hold on to an Activity. This
	 * instance is the uncaught exception handler for both the database helper and the data
	 * controller.
	 */
	private CriticalErrorManager(Context context, DataControllerConfig config)
	{
		this.context = context.getApplicationContext();

		this.extraParams = new HashMap<String, Serializable>();

		LazyCloseSQLiteOpenHelper helper = new LazyCloseSQLiteOpenHelper(context, config.getDatabaseName(), null,
		                                                                 config.getDatabaseVersion(), this);

		DatabaseStorage storage = new DatabaseStorage(helper, config.getMaxDatabaseRows());

		DataRequestor requestor = new DataRequestor(context, errorHandlerManager);

		JSONProcessor processor = new JSONProcessor();

		dataController = new DataController.Builder().setContext(context).setDataControllerConfig(config)
		                                             .setStorage(storage).setProcessor(processor)
		                                             .setRequestor(requestor).setUncaughtExceptionHandler(this).build();
	}

	/**
	 * Get the Sdk failure logger instance
	 *
	 * @param context The application Context
	 * @return The sdk failure manager {@link CriticalErrorManager}
	 */
	public static CriticalErrorManager getInstance(Context context)
	{

		CriticalErrorManager value = instanceRef.get();

		if (value == null)
		{
			// Passes a null config, so calling this before init builds a manager with no
			// configuration. Under a race the compareAndSet loser's instance is thrown away and
			// the winner is read back.
			instanceRef.compareAndSet(null, new CriticalErrorManager(context, null));

			value = instanceRef.get();
		}

		return value;
	}

	/**
	 * Initialize the sdk failure manager
	 *
	 * @param context the application context
	 * @param config  The database configurations
	 */
	public static void init(Context context, DataControllerConfig config)
	{
		CriticalErrorManager value = instanceRef.get();

		if (value == null)
		{
			// Only the first instance is kept, so a later init with a different config has no
			// effect.
			instanceRef.compareAndSet(null, new CriticalErrorManager(context, config));
		}
	}

	/**
	 * Start the delayed task that enables the transmissions interval
	 *
	 * @param context The application Context
	 */
	public synchronized static void start(final Context context)
	{
		// Every failure is swallowed, so starting error reporting can never crash the host app.
		try
		{
			final CriticalErrorManager manager = getInstance(context);

			if (manager.enableTask != null)
			{
				// Cancels any earlier pending task, so only one enable task is ever active.
				manager.enableTask.invalidate();
			}

			manager.enableTask = new SaltedDelayedTask()
			{
				@Override
				protected void runDelayed()
				{
					try
					{
						// Transmissions are enabled only if the error upload module is still valid
						// when the delay ends.
						if (Environment.CoreModulesManager.ERROR_UPLOAD.isValid())
						{
							manager.dataController.enableTransmissionsInterval(true);
						}
					}
					catch (Throwable t)
					{
					}
				}

				@Override
				protected void onError(Throwable throwable)
				{
					// Do nothing
				}
			};

			manager.enableTask.start(logTag);
		}
		catch (Throwable t)
		{
		}
	}

	/**
	 * Add some extra param to the failure.
	 *
	 * @param context The application Context
	 * @param key   The key string
	 * @param value The value
	 * @see CriticalErrorManager#notifyError(String, Throwable, Module)
	 */
	public static void addExtraParam(Context context, String key, Serializable value)
	{
		// The map is a plain HashMap shared by every thread that adds params or builds an event.
		getInstance(context).extraParams.put(key, value);
	}

	/**
	 * Reset all manager config.
	 */
	public synchronized static void reset()
	{
		CriticalErrorManager manager = instanceRef.get();
		if (manager != null)
		{
			if (manager.enableTask != null)
			{
				// Waits for a task that is already running, so it cannot act on the manager after
				// the reset.
				manager.enableTask.invalidateOrWaitIfRunning();
				manager.enableTask = null;
			}
			instanceRef.set(null);
		}
	}

	/**
	 * Notify a failure immediately
	 *
	 * @param tag       the tag of the failure.
	 * @param throwable the exception thrown
	 * @param module    the NorneRa module that caused the failure
	 * @see CriticalErrorManager#notifyError(String, Throwable, Module, boolean,
	 * RequestListener)
	 */
	public static void notifyError(final String tag, final Throwable throwable, final Module module)
	{
		notifyError(tag, throwable, module, true, null);
	}

	/**
	 * Notify a failure immediately
	 *
	 * @param tag                the tag of the failure.
	 * @param throwable          the exception thrown
	 * @param module             the NorneRa module that caused the failure.
	 * @param sendRightAwayParam boolean to decide if you want to try to send data
	 *                           right away
	 * @see CriticalErrorManager#notifyError(String, Throwable, Module, boolean,
	 * RequestListener)
	 */
	public static void notifyError(final String tag, final Throwable throwable, final Module module,
	                               final boolean sendRightAwayParam)
	{
		notifyError(tag, throwable, module, sendRightAwayParam, null);
	}

	/**
	 * Notify a failure immediately
	 *
	 * @param tag             the tag of failure
	 * @param throwable       the exception thrown
	 * @param module          the NorneRa module that caused the failure.
	 * @param sendRightAway   boolean to decide if you want to try to send data
	 *                        right away
	 * @param requestListener listener with callback methods about notify error status
	 */
	public static void notifyError(final String tag, final Throwable throwable, final Module module,
	                               final boolean sendRightAway, final RequestListener<byte[]> requestListener)
	{
		// The error is logged at once on the calling thread, even if storing it fails later.
		Logger.logCriticalError(tag, throwable);

		ThreadPool.executeInBackground(new Runnable()
		{
			@Override
			public void run()
			{
				// Validate and invalidate the module
				if (module.isValidAndInvalidate())
				{
					try
					{
						// Mark the module invalid before recording the error
						module.setInvalid();

						final CriticalErrorManager manager = instanceRef.get();

						if (manager == null)
						{
							if (requestListener != null)
							{
								requestListener.onRequestFailed(new NorneRaException("CriticalErrorManager not initialized before trying to notify a error. The error won't be stored"));
							}
						}
						else if (Environment.isProductionEnvironment())
						{
							manager.storeError(tag, throwable, module, sendRightAway, requestListener);
						}
						else if (requestListener != null)
						{
							requestListener.onRequestFailed(new NorneRaException(
									"Environment state may be Production."));
						}
					}
					catch (Throwable t)
					{
						if (requestListener != null)
						{
							requestListener.onRequestFailed(new NorneRaException("Notify error has failed", t));
						}
					}
				}
				else if (requestListener != null)
				{
					requestListener.onRequestFailed(new NorneRaException("Invalid module"));
				}
			}
		});
	}

	/**
	 * Method that is called after {@link Module#isValidAndInvalidate()}. This
	 * means that the module has been invalidated and that, however, data is ready to
	 * be stored.
	 *
	 * @param tag             the tag that will attach with the failure;
	 * @param throwable       the thrown exception;
	 * @param module          the NorneRa module that caused the failure.
	 * @param sendRightAway   boolean to decide if you want to try to send data
	 *                        right away
	 * @param requestListener listener with callback methods about notify error status
	 */
	private void storeError(final String tag, final Throwable throwable, final Module module,
	                        final boolean sendRightAway, final RequestListener<byte[]> requestListener)
	{
		ThreadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Verify if the error upload module is valid before storing the error.
					if (Environment.CoreModulesManager.ERROR_UPLOAD.isValid())
					{
						Map<String, Serializable> params = createEventParams(tag, module,
						                                                     NorneRaException.getFormattedMessage(throwable),
						                                                     stackTraceToString(throwable));

						// Event type 0 is handed straight to the data controller.
						dataController.addEvent(0, params, sendRightAway, requestListener);

					}
					else if (requestListener != null)
					{
						requestListener.onRequestFailed(new NorneRaException("Invalid ERROR_UPLOAD module"));
					}
				}
				catch (Throwable t)
				{
					if (requestListener != null)
					{
						requestListener.onRequestFailed(new NorneRaException(
								"Critical Error insertion has failed", t));
					}
				}
			}
		});
	}

	/**
	 * Method that creates a map with all necessary params needed to execute failure
	 * logging.
	 *
	 * @param tag        The failure tag
	 * @param module     The module that thrown the failure
	 * @param msg        The failure message
	 * @param stacktrace The failure stack trace
	 * @return A Map containing failure information
	 */
	private Map<String, Serializable> createEventParams(String tag, Module module, String msg, String stacktrace)
	{
		TimeProvider timeProvider = TimeProvider.getInstance();

		Map<String, Serializable> params = new HashMap<String, Serializable>();

		params.put("type", "sdk_error_log");
		params.put("app_package_name", context.getPackageName());
		// Reports the SDK build number.
		params.put("sdk_code_version", 30205);
		params.put("sdt", dateFormat.format(new Date(timeProvider.currentTimeMillis())));
		// Spaces and tabs in the tag become underscores, e.g. "ad load" becomes "ad_load".
		params.put("tag", tag.replace(' ', '_').replace('\t', '_'));
		params.put("error_msg", msg);
		params.put("stacktrace", stacktrace);
		params.put("module", String.valueOf(module));
		params.put("sender_name", "Android-API");

		addDeviceParams(params);

		// Extra params are added last, so they overwrite built-in keys of the same name.
		params.putAll(extraParams);

		return params;
	}

	private void addDeviceParams(Map<String, Serializable> params)
	{
		params.put("os", "android");
		params.put("os_version", String.valueOf(Device.ANDROID_VERSION_CODE));
		params.put("device_model", Device.MODEL);
		params.put("device_manufacturer", Device.MANUFACTURER);
		params.put("mad_id", Device.getAdOrDeviceId(context));
		params.put("google_aid", Device.getGoogleAdvertisingId(context));
		params.put("ilm_id", Device.getDeviceId(context));
	}

	private static String stackTraceToString(Throwable throwable)
	{
		StringWriter sw = new StringWriter();
		throwable.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// Disable the error upload module after an uncaught exception
		if (Environment.CoreModulesManager.ERROR_UPLOAD.isValidAndInvalidate())
		{
		}
	}

	/**
	 * Return the extra param value
	 *
	 * @param key the key of the param
	 * @return The extra param value
	 */
	public static Serializable getExtraParamValue(Context context, String key)
	{
		// Reading a param creates the manager with a null config if it does not exist yet.
		return getInstance(context).extraParams.get(key);
	}
}
