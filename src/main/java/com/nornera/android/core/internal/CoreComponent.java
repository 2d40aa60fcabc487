/*
 * Declares the shared core services that CoreComponentImpl builds once and hands out. Because it
 * extends Component, an instance can be registered in DependencyProvider under a key.
 */
package com.nornera.android.core.internal;

import com.nornera.android.core.log.ErrorReporter;
import com.nornera.android.core.permissions.PermissionManager;
import com.nornera.android.core.profile.ProfileManager;
import com.nornera.android.core.util.DeviceInfo;
import com.nornera.android.core.util.ScreenMetrics;

public interface CoreComponent extends Component
{
  public ErrorReporter getLogger();

  public PermissionManager getPermissions();

  public ProfileManager getProfile();

  /**
   * CoreComponentImpl returns its FileStorage instance here.
   */
  public Clock getStorage();

  public Scheduler getScheduler();

  public DeviceInfo getDeviceInfo();

  public ScreenMetrics getAppInfo();

  public RequestSigner getDatabase();
}
