/*
 * Defines the location SDK's startup as a graph of InitializationTask modules whose dependencies
 * are fixed by constructor arguments. The main task sets up logging, credentials, configuration,
 * the CoreComponent and the SdkLocator components. The dependent tasks then refresh the model
 * config, upload errors, start analytics, location and geofencing, and finally run the SDK module;
 * most of these steps run only when location tracking is enabled. Each task receives the
 * InLocoOptions instance as its parameter. A failure or missing credentials in the main task
 * cancels both the SDK module and the core SDK module.
 */
package com.nornera.android.location.internal;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.CoreSdk;
import com.nornera.android.core.ModuleTask;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.internal.CoreComponent;
import com.nornera.android.core.internal.DevPlugin;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.InLocoOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationInitializer
{
	private static final String TAG = Logger.createTag(LocationInitializer.class);

	/**
	 * These fields are initialized in declaration order, and each factory receives earlier fields
	 * as dependencies. Moving a line above one it depends on would pass null, because that static
	 * field would not yet be set.
	 */
	public static final InitializationTask mainModule = createMainModule();
	public static final InitializationTask configurableModelsModule = createConfigurableModelsModule(mainModule);
	public static final InitializationTask errorUploadModule = createErrorUploadModule(mainModule, configurableModelsModule);
	public static final InitializationTask analyticsModule = createAnalyticsModule(mainModule, configurableModelsModule);
	public static final InitializationTask locationModule = createLocationModule(mainModule, configurableModelsModule, errorUploadModule, analyticsModule);
	public static final InitializationTask geofencingModule = createGeofencingModule(mainModule, locationModule, errorUploadModule);
	public static final InitializationTask sdkModule = createSdkModule(mainModule, configurableModelsModule, errorUploadModule, analyticsModule, locationModule, geofencingModule);
	/**
	 * allModules lists all seven tasks in dependency order as a mutable ArrayList copy of the
	 * fixed array.
	 */
	public static final List<InitializationTask> allModules = new ArrayList<>(Arrays.<InitializationTask>asList(
			mainModule,
			configurableModelsModule,
			errorUploadModule,
			analyticsModule,
			locationModule,
			geofencingModule,
			sdkModule
	));

	private static InitializationTask createMainModule(InitializationTask... dependencies)
	{
		return new InitializationTask("Location - Main", dependencies)
		{
			@Override
			protected void onStart(Context context, Object parameter)
			{
				// The task parameter is cast to InLocoOptions, which startTask supplies through
				// InLocoOptions.getInstance(context).
				initialize(context, (InLocoOptions) parameter);
			}

			protected void initialize(Context context, InLocoOptions startOptions)
			{
				AppContext.set(context);

				/*
				 * SET Logger
				 */
				CoreSdk.setLogEnabled(startOptions.isLogEnabled());
				DevLogger.i(context, "Acme 3.5.14 is running");

				/*
				 * INIT THE AuthenticationIdHolder
				 */
				AuthenticationIdHolder.resetAuthenticationId(context, startOptions.getLocationKey());

				/*
				 * START THE DEV PLUGIN
				 */
				DevPlugin.register(context, 30514);

				LocationUtils.initialize(context);

				/* LOAD THE PERMISSIONS */
				LocationUtils.loadPermissions();

				/*
				 * LOAD THE CONFIG
				 */
				LocationSdkConfig config = new ConfigRepository(context).load();

				/*
				 * Create the CoreComponent
				 */
				Map<String, Serializable> initParams = buildInitParams(startOptions);

				// The CoreComponent is built from the core part of the stored config and from the
				// init params, which carry the location key as app_id and location_app_id plus the
				// dev flag.
				final CoreComponent coreComponent = new CoreComponent.CoreComponentBuilder()
						.setContext(context)
						.setConfig(config.getCoreConfig())
						.setGeneralData(initParams)
						.setHelper(HelperFactory.create())
						.build();

				/*
				 * Create the default components
				 */
				DefaultSdkComponents sdkComponents = new DefaultSdkComponents(context, startOptions, coreComponent);

				// Components are registered before any SdkLocator getter is used, both just below
				// and in the dependent tasks.
				SdkLocator.setComponents(sdkComponents);

				if(startOptions.isLocationTrackingEnabled())
				{
					SdkLocator.getNetworkCollector().start();
				}

				/*
				 *  Make sure there is at least an id or secret set
				 */
				if(!LocationUtils.hasCredentials(AppContext.get()))
				{

					// Without an id or secret, the SDK module and the core SDK module are
					// cancelled, and the main task itself still returns normally.
					DevLogger.e("Error: InLoco.init called without any id or secret");

					/*
					 * CANCEL ALL THE MODULES
					 */
					LocationInitializer.sdkModule.cancel();
					CoreSdk.Modules.coreSdkModule.cancel();
				}
			}

			@Override
			protected void onError(Throwable throwable)
			{
				// When main initialization throws, the same two cancellations follow the shared
				// error reporting in InitializationTask.onError.
				super.onError(throwable);

				/*
				 * CANCEL ALL THE MODULES
				 */
				LocationInitializer.sdkModule.cancel();
				CoreSdk.Modules.coreSdkModule.cancel();
			}
		};
	}

	private static InitializationTask createConfigurableModelsModule(InitializationTask... dependencies)
	{
		return new InitializationTask("Location - Configurable Models", dependencies)
		{
			@Override
			protected void onDependenciesReady(Context context, Object parameter)
			{
				initialize(context, (InLocoOptions) parameter);
			}

			protected void initialize(Context context, InLocoOptions startOptions)
			{
				// The location config is refreshed only when tracking is enabled, with null passed
				// as the update argument.
				if(startOptions.isLocationTrackingEnabled())
				{
					SdkLocator.getLocationConfig().update(null);
				}
			}
		};
	}

	private static InitializationTask createErrorUploadModule(InitializationTask... dependencies)
	{
		return new InitializationTask("Location - Error Upload", dependencies)
		{
			@Override
			protected void onDependenciesReady(Context context, Object parameter)
			{
				initialize(context, (InLocoOptions) parameter);
			}

			protected void initialize(Context context, InLocoOptions startOptions)
			{
				// Triggers the core error-upload module and then asks the logger to upload pending
				// error files; this task runs regardless of the tracking setting.
				CoreSdk.Modules.coreErrorUploadModule.trigger();

				/*
				 *  CHECK FOR UPLOADABLE ERROR FILES
				 */
				SdkLocator.getLogger().uploadPendingErrors();
			}
		};
	}

	private static InitializationTask createAnalyticsModule(InitializationTask... dependencies)
	{
		return new InitializationTask("Location - Analytics", dependencies)
		{
			@Override
			protected void onDependenciesReady(Context context, Object parameter)
			{
				initialize(context, (InLocoOptions) parameter);
			}

			protected void initialize(Context context, InLocoOptions startOptions)
			{
				if(startOptions.isLocationTrackingEnabled())
				{
					SdkLocator.getLocationService().start();
				}
			}
		};
	}

	private static InitializationTask createLocationModule(InitializationTask... dependencies)
	{
		return new InitializationTask("Location - Location", dependencies)
		{
			@Override
			protected void onDependenciesReady(Context context, Object parameter)
			{
				initialize(context, (InLocoOptions) parameter);
			}

			protected void initialize(Context context, InLocoOptions startOptions)
			{
				if(startOptions.isLocationTrackingEnabled())
				{
					SdkLocator.getLocationController().initialize();
				}
			}
		};
	}

	private static InitializationTask createGeofencingModule(InitializationTask... dependencies)
	{
		return new InitializationTask("Location - Geofencing", dependencies)
		{
			@Override
			protected void onDependenciesReady(Context context, Object parameter)
			{
				initialize(context, (InLocoOptions) parameter);
			}

			protected void initialize(Context context, InLocoOptions startOptions)
			{
				// Check for valid key or secret
				if(!Validator.clientId(AuthenticationIdHolder.getAuthenticationId(AppContext.get())))
				{
					return;
				}

				if(startOptions.isLocationTrackingEnabled())
				{
					SdkLocator.getGeofencingManager().start();
				}
			}
		};
	}

	private static InitializationTask createSdkModule(InitializationTask... dependencies)
	{
		return new InitializationTask("Location - Sdk", dependencies)
		{
			@Override
			protected void onDependenciesReady(Context context, Object parameter)
			{
				initialize(context, (InLocoOptions) parameter);
			}

			protected void initialize(Context context, InLocoOptions startOptions)
			{
				// This task depends on all six other location tasks. It triggers core error
				// reporting and history, starts the location controller when tracking is enabled
				// or logs a hint otherwise, and finally triggers the core SDK module.
				CoreSdk.Modules.coreErrorReportModule.trigger();

				CoreSdk.Modules.coreHistoryModule.trigger();

				// Start the location controller
				if(startOptions.isLocationTrackingEnabled())
				{
					SdkLocator.getLocationController().start();
				} else if(!startOptions.isLocationTrackingEnabled())
				{
					DevLogger.i(context, "In order to have location updates, enable Background Location Tracking");
				}

				CoreSdk.Modules.coreSdkModule.trigger();
			}
		};
	}

	private static Map<String, Serializable> buildInitParams(InLocoOptions options)
	{
		// Only a non-null key is added, so a missing location key leaves out both id entries. For
		// example, key "k" outside development gives {app_id=k, location_app_id=k, dev=false}.
		Map<String, Serializable> initParams = new HashMap<>();

		/*
		 * ADD THE ids
		 */
		String locationKey = options.getLocationKey();
		if(locationKey != null)
		{
			initParams.put("app_id", locationKey);
			initParams.put("location_app_id", locationKey);
		}

		initParams.put("dev", options.isDevelopmentEnvironment());

		return initParams;
	}

	public static class InitializationTask extends ModuleTask<InLocoOptions> implements Thread.UncaughtExceptionHandler
	{

		public InitializationTask(String taskName, InitializationTask... dependencies)
		{
			super(taskName, dependencies);
		}

		/**
		 * Starts the task with the shared InLocoOptions for this context as its parameter.
		 */
		public void startTask(Context context)
		{
			super.start(context, InLocoOptions.getInstance(context));
		}

		@Override
		public boolean isValid()
		{
			// Every task other than the SDK module counts as valid only while the SDK module does
			// too, so anything that makes sdkModule invalid also makes every other task invalid.
			if(this.equals(sdkModule))
			{
				return super.isValid();
			} else
			{
				return super.isValid() && sdkModule.isValid();
			}
		}

		@Override
		protected void onError(Throwable throwable)
		{
			// Each task failure is reported to the logger under this class's tag, with sdkModule
			// passed as the task.
			super.onError(throwable);

			/*
			 *  REPORT ERROR
			 */
			SdkLocator.getLogger().reportError(TAG, throwable, sdkModule);
		}

		@Override
		public void uncaughtException(Thread thread, Throwable error)
		{

			/*
			 *  REPORT ERROR
			 */
			SdkLocator.getLogger().reportError(getName(), error, this);
		}
	}
}
