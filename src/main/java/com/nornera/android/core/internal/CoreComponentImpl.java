/*
 * Builds the core services once from a validated builder and hands them out through getters. The
 * constructor creates them in dependency order. Storage comes first because the request signer and
 * the log collector both take it. The collector then serves as the error reporter that the
 * permission manager receives. Every field is final, so the getters always return the same
 * instances.
 */
package com.nornera.android.core.internal;

import android.content.Context;

import com.nornera.android.core.log.ErrorReporter;
import com.nornera.android.core.log.LogCollector;
import com.nornera.android.core.permissions.PermissionManager;
import com.nornera.android.core.permissions.PermissionManagerImpl;
import com.nornera.android.core.profile.ProfileManager;
import com.nornera.android.core.profile.ProfileManagerImpl;
import com.nornera.android.core.schedulers.alarm.AlarmScheduler;
import com.nornera.android.core.util.DefaultScreenMetrics;
import com.nornera.android.core.util.DeviceInfo;
import com.nornera.android.core.util.DeviceInfoImpl;
import com.nornera.android.core.util.FragmentFactory;
import com.nornera.android.core.util.ScreenMetrics;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CoreComponentImpl implements CoreComponent
{
  private final ErrorReporter logger;
  private final PermissionManager permissions;
  private final ProfileManager profile;
  private final Clock storage;
  private final Scheduler scheduler;
  private final RequestSigner database;
  private final DeviceInfo deviceInfo;
  private final ScreenMetrics appInfo;

  /**
   * Reads builder fields directly. It relies on build() having checked config and context and
   * having replaced a null generalData map.
   */
  private CoreComponentImpl(CoreComponentBuilder builder)
  {
    // Created first because the signer and the log collector below both receive it.
    storage = new FileStorage(builder.context);
    database = new HmacRequestSigner(storage);

    LogCollector collector = new LogCollector(builder.context, builder.config, storage);

    // Copies each general-data entry into the collector. A map set on the builder after build() is
    // not picked up.
    for(Map.Entry<String, Serializable> entry : builder.generalData.entrySet())
    {
      collector.put(entry.getKey(), entry.getValue());
    }

    logger = collector;

    // Must follow the assignment of logger, which it receives. The helper may be null because
    // build() does not check it.
    permissions = new PermissionManagerImpl(logger, builder.helper);

    profile = new ProfileManagerImpl(builder.context);

    // Combines a new JobScheduler with the AlarmScheduler instance obtained for this context.
    scheduler =
        new DefaultScheduler(builder.context, new JobScheduler(), AlarmScheduler.getInstance(builder.context));

    deviceInfo = new DeviceInfoImpl(builder.context);

    appInfo = new DefaultScreenMetrics(builder.context);
  }

  @Override
  public ErrorReporter getLogger()
  {
    return logger;
  }

  @Override
  public PermissionManager getPermissions()
  {
    return permissions;
  }

  @Override
  public ProfileManager getProfile()
  {
    return profile;
  }

  @Override
  public Clock getStorage()
  {
    return storage;
  }

  @Override
  public Scheduler getScheduler()
  {
    return scheduler;
  }

  @Override
  public RequestSigner getDatabase()
  {
    return database;
  }

  @Override
  public DeviceInfo getDeviceInfo()
  {
    return deviceInfo;
  }

  @Override
  public ScreenMetrics getAppInfo()
  {
    return appInfo;
  }

  /**
   * Fields are package-private so the private constructor can read them. Each setter returns the
   * builder for chaining.
   */
  public static class CoreComponentBuilder
  {
    Context context;
    DataConfig config;
    Map<String, Serializable> generalData;
    FragmentFactory helper;

    public CoreComponentBuilder setConfig(DataConfig config)
    {
      this.config = config;
      return this;
    }

    public CoreComponentBuilder setGeneralData(Map<String, Serializable> generalData)
    {
      this.generalData = generalData;
      return this;
    }

    public CoreComponentBuilder setHelper(FragmentFactory helper)
    {
      this.helper = helper;
      return this;
    }

    public CoreComponentBuilder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    /**
     * Fails through Validator when config or context is missing. helper is left unchecked.
     */
    public CoreComponentImpl build()
    {
      Validator.notNull(config, "Error Config");
      Validator.notNull(context, "Context");

      // An empty map lets the constructor's loop run without a null check.
      if(generalData == null)
      {
        generalData = new HashMap<>();
      }

      return new CoreComponentImpl(this);
    }
  }
}
