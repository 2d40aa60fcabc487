package com.nornera.android.core.profile;

import java.util.Set;

/**
 * User applications (snapshot). Contains a list of all packages currently installed.
 */
public final class UserApplications
{

  /**
   * Set of package names.
   */
  private Set<String> packageNames;

  /**
   * Constructs the user applications.
   *
   * @param packageNames Set of package names.
   */
  public UserApplications( Set<String> packageNames )
  {
    // Keeps the given set itself, and getInstalledPackageNames returns that same set, so later
    // changes to it show on both sides.
    this.packageNames = packageNames;
  }

  /**
   * Gets the names of installed packages.
   *
   * @return The names of installed packages.
   */
  public Set<String> getInstalledPackageNames()
  {
    return packageNames;
  }
}
