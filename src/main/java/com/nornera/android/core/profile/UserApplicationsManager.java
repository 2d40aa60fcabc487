package com.nornera.android.core.profile;

import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Base64Utils;
import com.nornera.android.core.util.CryptographyUtils;
import com.nornera.android.core.util.Utils;

import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <p>User application rules.</p>
 *
 * <p>Keeps track of the installed packages, the stored package list and the last upload time.</p>
 */
public class UserApplicationsManager
{

  /**
   * The Constant logTag.
   */
  private static final String logTag = Logger.makeTag( UserApplicationsManager.class );

  /**
   * Preference key. *
   */
  private static final String KEY_LAST_UPLOAD_TIME = "p3mra5t6sgehmjictkdoaiuorl3pyu8tdsharld";

  /**
   * Preference key. *
   */
  private static final String KEY_APPS = "1sae$mdaaNde&gda2kgc6a4Pddnell9lka7thsgnsI";

  /**
   * Preference key. *
   */
  private static final String KEY_ENCODING = "ac4rgty56p6d6ytreyhnbab9l4esd";

  /**
   * The Constant instance.
   */
  private static AtomicReference<UserApplicationsManager> instance = new AtomicReference<>();

  /**
   * The installed packages.
   */
  private Set<String> installedPackages;

  /**
   * Instantiates a new user application manager.
   */
  private UserApplicationsManager()
  {
    // Hide constructor
  }

  /**
   * Gets the single instance of UserApplicationManager.
   *
   * @return single instance of UserApplicationManager
   */
  static UserApplicationsManager getInstance()
  {
    UserApplicationsManager value = instance.get();
    if( value == null )
    {
      // If two threads race, compareAndSet keeps only the first instance and both threads return
      // it.
      instance.compareAndSet( null, new UserApplicationsManager() );
      value = instance.get();
    }
    return value;
  }

  /**
   * Gets the user applications.
   *
   * @param context The application context.
   * @return The user applications with Base64 encoded package names.
   */
  public static synchronized UserApplications getUserApplications( Context context )
  {
    return getInstance().computeUserApplications( context );
  }

  /**
   * Compute the user applications for a given context.
   *
   * @param context The application context.
   * @return The user applications with Base64 encoded package names.
   */
  private synchronized UserApplications computeUserApplications( Context context )
  {
    // The installed package set is cached; hasChanges reads it again, so later installs or
    // removals are seen at the next change check.
    Set<String> currentPackagenames = getCurrentPackageNames( context );
    storePackageNames( context, currentPackagenames );
    // The time is stamped when the list is computed, not after any upload.
    setLastUploadTime( context, System.currentTimeMillis() );

    Set<String> base64PackageNames = new HashSet<>();
    // The caller gets Base64 names, while the stored copy is encrypted when possible.
    Base64Utils.encode( currentPackagenames, base64PackageNames );

    return new UserApplications( base64PackageNames );
  }

  /**
   * Checks if is time for uploading.
   *
   * @param context                The application context.
   * @param appsUploadPeriodMillis The apps upload period in milliseconds.
   * @return True if it is time for uploading, false otherwise.
   */
  public static boolean isTimeForUploading( Context context, long appsUploadPeriodMillis )
  {
    return getInstance().isUploadDue( context, appsUploadPeriodMillis );
  }

  /**
   * Checks if an upload is due.
   *
   * @param context                The application context.
   * @param appsUploadPeriodMillis Period of time in milliseconds to wait for the next upload.
   * @return True if there is an upload due, false otherwise.
   */
  private boolean isUploadDue( Context context, long appsUploadPeriodMillis )
  {
    long currentTime = System.currentTimeMillis();
    long lastUploadTime = getLastUploadTime( context );

    // A missing time reads as 0, so the first check is due. Example: period 86400000, last 1000000
    // and now 87400000 give delta 86400000, which is due. A clock set back gives a negative delta,
    // which is not due.
    long delta = currentTime - lastUploadTime;
    return delta >= appsUploadPeriodMillis;
  }

  /**
   * Check if there were any changes in the package list.
   *
   * @param context The application context.
   * @return true if there were changes, false otherwise.
   */
  public static boolean thereWereChanges( Context context )
  {
    return getInstance().hasChanges( context );
  }

  /**
   * Checks for changes.
   *
   * @param context The application context.
   * @return true if there were changes, false otherwise.
   */
  private boolean hasChanges( Context context )
  {
    Set<String> storedPackages = getStoredPackageNames( context );
    // The cached set is dropped so the installed packages are read again, and
    // computeUserApplications then stores and sends this fresh set.
    this.installedPackages = null;
    Set<String> installedPackages = getCurrentPackageNames( context );

    boolean hasChanges = !Utils.equals( storedPackages, installedPackages );
    return hasChanges;
  }

  /**
   * Return the time of last uploading.
   *
   * @param context The application context.
   * @return The last upload time.
   */
  long getLastUploadTime( Context context )
  {
    SharedPreferencesManager.Entry prefs = getPreferences( context );
    return prefs.getLong( KEY_LAST_UPLOAD_TIME, 0 );
  }

  /**
   * Sets the last upload time.
   *
   * @param context The application context.
   * @param time    The upload time.
   */
  void setLastUploadTime( Context context, long time )
  {
    SharedPreferencesManager.Entry prefs = getPreferences( context );
    prefs.put( KEY_LAST_UPLOAD_TIME, time ).commit();
  }

  /**
   * Return the package names stored in preferences.
   *
   * @param context The application context.
   * @return The stored package names, or null if none were stored.
   */
  Set<String> getStoredPackageNames( Context context )
  {
    SharedPreferencesManager.Entry prefs = getPreferences( context );
    Set<String> storedPackages = prefs.getStringSet( KEY_APPS, null );
    Set<String> output = null;

    if( storedPackages != null )
    {
      output = new HashSet<>();

      // Data stored without an encoding id is read as encrypted.
      int encodingAlgorithm = prefs.getInt( KEY_ENCODING, KEY_ENCODING_CRYPT );

      switch ( encodingAlgorithm )
      {
        case KEY_ENCODING_CRYPT:
          try
          {
            // A decryption failure is swallowed; the method then returns the set as decrypt left
            // it, not null.
            CryptographyUtils.decrypt( storedPackages, output );
          }
          catch ( GeneralSecurityException ignored )
          {
            // ignore
          }
          break;

        case KEY_ENCODING_BASE64:
          Base64Utils.decode( storedPackages, output );
          break;

        // Unknown encoding ids give an empty, non-null set.
        default:
          break;
      }
    }
    // Null only when no package set was stored.
    return output;
  }

  // Encoding algorithm identifiers
  /**
   * Constant indicating that CRYPT algorithm was used.
   */
  static final int KEY_ENCODING_CRYPT = 1;

  /**
   * Constant indicating that BASE64 algorithm was used.
   */
  static final int KEY_ENCODING_BASE64 = 2;

  /**
   * Stores the last set of installed packages in shared preferences. Encrypted if possible and Base64 (weaker) in case of errors.
   *
   * @param context         The application context.
   * @param packageNames The last installed package names.
   */
  void storePackageNames( Context context, Set<String> packageNames )
  {
    int encodingAlgorithm;
    Set<String> encoded = new HashSet<>();

    try
    {
      CryptographyUtils.encrypt( packageNames, encoded );
      encodingAlgorithm = KEY_ENCODING_CRYPT;
    }
    catch ( Exception e )
    {
      // Any encryption failure falls back to Base64; the id recorded with it tells the reader
      // which decoder to use.
      Base64Utils.encode( packageNames, encoded );
      encodingAlgorithm = KEY_ENCODING_BASE64;
    }

    SharedPreferencesManager.Entry prefs = getPreferences( context );
    // The set and its encoding id are put in the same commit so they are stored together.
    prefs.put( KEY_APPS, encoded ).put( KEY_ENCODING, encodingAlgorithm ).commit();
  }

  /**
   * Return the installed packages, loaded on the first call and cached until hasChanges reloads
   * them.
   *
   * @param context The application context.
   * @return The names of the installed packages.
   */
  private Set<String> getCurrentPackageNames( Context context )
  {
    if( installedPackages == null )
    {
      installedPackages = Device.getInstalledPackageNames( context );
    }

    return installedPackages;
  }

  /**
   * Gets the preferences.
   *
   * @param context the context
   * @return the preferences
   */
  private SharedPreferencesManager.Entry getPreferences( Context context )
  {
    // This entry is separate from the one PermissionsManager uses.
    return SharedPreferencesManager.getInstance( context ).getEntry( "rdekg1aun5ayM7a5tgafDmr4evsaU" );
  }
}
