package com.nornera.android.core.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.Environment;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>Manager responsible to handle permissions requests.</p>
 * <p>This commons APIs requests the permissions if necessary and notifies a {@link PermissionsListener} with the results.</p>
 */
public final class PermissionsManager
{

  /**
   * Log tag to identify logs of this class.
   */
  private final String logTag = Logger.makeTag( PermissionsManager.class );

  /**
   * Single instance of this class.
   */
  private static PermissionsManager instance = null;

  /**
   * Queue of pending requests.
   */
  private ArrayDeque<PermissionRequest> pendingRequests = new ArrayDeque<>();

  /**
   * Flag to indicate if there is an active permissions request.
   */
  private boolean requestInProgress = false;

  /**
   * Constructs the manager
   */
  private PermissionsManager()
  {
    // singleton, use getInstance()
  }

  /**
   * Get instance of this class.
   *
   * @return Instance of this class.
   */
  public synchronized static PermissionsManager getInstance()
  {
    if( instance == null )
    {
      instance = new PermissionsManager();
    }

    return instance;
  }

  /**
   * Requests permissions if necessary and invokes the listener with the results.
   * The request is handled on the main thread.
   *
   * @param context         to be used to launch the permissions fragment.
   * @param permissions     list of permission name to be requested.
   * @param showRationale   flag to indicate if the permissions may be requested from the user.
   * @param listener        to notify once the result is available.
   */
  public void requestPermissions( final Context context, final String[] permissions, final boolean showRationale, final PermissionsListener listener )
  {
    // pendingRequests and requestInProgress are not synchronized. They are changed inside this
    // main-thread runnable and from the fragment's result callback, which Android delivers on the
    // main thread.
    ThreadPool.executeInMain(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // When neither check passes, the request is dropped and the listener is never called.
          if ( Validator.isValidSDKVersion() || Environment.CoreModulesManager.PERMISSIONS.isValid() )
          {
            // processNextRequest and handleResults read this context back through
            // AppContext.get(), so the latest caller's context is the one used.
            AppContext.set( context );
            PermissionRequest permissionRequest = new PermissionRequest( permissions, listener, showRationale );
            pendingRequests.add( permissionRequest );

            // Only one request is shown at a time; later ones wait until finishRequest starts
            // them.
            if ( !requestInProgress )
            {
              processNextRequest();
            }
          }
        }
        catch ( Throwable t )
        {
          CriticalErrorManager.notifyError( logTag, t, Environment.CoreModulesManager.PERMISSIONS );
        }
      }
    });
  }

  /**
   * Process the next permissions request.
   */
  private void processNextRequest()
  {
    if ( Validator.isValidSDKVersion() || Environment.CoreModulesManager.PERMISSIONS.isValid() )
    {
      if ( !pendingRequests.isEmpty() )
      {
        // The request is peeked, not polled, so it stays at the head until finishRequest and
        // handleResults can find it.
        PermissionRequest request = pendingRequests.peek();
        requestInProgress = true;
        // List of permissions to be requested to the user
        ArrayList<String> permissionsList = new ArrayList<>( request.permissions.length );
        Context context = AppContext.get();

        for ( String permission : request.permissions )
        {
          int status = getStatus( context, permission );

          if ( isPermissionEnabled( context, permission ) )
          {
            // getValue() returns an Integer, which is unboxed here, so this compares numbers, not
            // references. A stored status that disagrees with the system is corrected to GRANTED.
            if ( status != PermissionStatus.GRANTED.getValue() )
            {
              setStatus( context, permission, PermissionStatus.GRANTED );
            }

            // Permissions that are already granted are never requested, so handleResults never
            // overwrites this entry.
            request.results.put( permission, new PermissionResult( true, false ) );
            continue;
          }

          /*
          We only request permissions again if:
          - It is Android M or newer
          - The permission was not permanently denied previously
          - The client allowed requesting the permissions
          */
          if ( isRuntimePermissionSupported() && status != PermissionStatus.DENIED_FOREVER.getValue() && request.showRationale )
          {
            permissionsList.add( permission );
          }
          // Every permission gets an entry here, including those sent to the dialog; handleResults
          // reads the entry for each returned permission and relies on it being present.
          request.results.put( permission, new PermissionResult( false, false ) );
        }

        // If we got here when there is no permission to be requested, then everything is already done and we can finish the request
        if ( permissionsList.isEmpty() )
        {
          // Finishing the request
          finishRequest();
        }
        else
        {
          // Reached only on Android M or newer. Earlier versions always take the empty branch and
          // finish at once, with every permission that is not enabled marked unauthorized.
          String[] permissionsToBeRequested = permissionsList.toArray( new String[permissionsList.size()] );
          PermissionsFragment.start( context, permissionsToBeRequested );        }
      }
    }
  }

  /**
   * Check if permission is enabled.
   *
   * @param context    to be used to check permission.
   * @param permission permissions name to be checked.
   * @return true if the permission is already enabled.
   */
  public boolean isPermissionEnabled( Context context, String permission )
  {
    return ( ContextCompat.checkSelfPermission( context, permission ) == PackageManager.PERMISSION_GRANTED );
  }

  /**
   * Handle the result of a permission request.
   * This is called by the {@link PermissionsFragment} after the user interacts with the dialog.
   *
   * @param permissions   list of requested permissions.
   * @param granted       flag indicating if the permission is granted.
   * @param rationale     flag indicating if rationale should be shown.
   */
  void handleResults( String[] permissions, boolean[] granted, boolean[] rationale )
  {
    try
    {
      // goes to the first not finished request
      PermissionRequest request = pendingRequests.peek();
      final Context context = AppContext.get();

      if( request != null )
      {
        for( int i = 0; i < permissions.length; i++ )
        {
          // Each permission sent to the dialog was given an unauthorized entry in
          // processNextRequest, so this is false and the second flag ends up true only for newly
          // granted permissions.
          final boolean previouslyHasPermission = request.results.get( permissions[i] ).isAuthorized();

          if( granted[i] )
          {
            setStatus( context, permissions[i], PermissionStatus.GRANTED );
            PermissionResult result = new PermissionResult( true, !previouslyHasPermission );
            request.results.put( permissions[i], result );
          }
          else if( rationale[i] )
          {
            // Denied while a rationale can still be shown, so the user may be asked again in a
            // later request.
            setStatus( context, permissions[i], PermissionStatus.DENIED );
            PermissionResult result = new PermissionResult( false, previouslyHasPermission );
            request.results.put( permissions[i], result );
          }
          else
          {
            // Denied without a rationale; stored as DENIED_FOREVER, which processNextRequest never
            // requests again.
            setStatus( context, permissions[i], PermissionStatus.DENIED_FOREVER );
            PermissionResult result = new PermissionResult( false, previouslyHasPermission );
            request.results.put( permissions[i], result );
          }
        }
      }
      // Called even when there is no pending request, so the queue keeps moving.
      finishRequest();
    }
    catch ( Throwable t )
    {
      CriticalErrorManager.notifyError( logTag, t, Environment.CoreModulesManager.PERMISSIONS );
    }
  }

  private static boolean isRuntimePermissionSupported()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  /**
   * Finish the first pending request and handle the next one.
   */
  private void finishRequest()
  {
    final PermissionRequest request = pendingRequests.poll();

    if(request != null)
    {
      // The listener runs on a later main-thread pass, after the next request has already been
      // started.
      ThreadPool.postOnMain(new Runnable()
      {
        @Override
        public void run()
        {
          request.listener.onPermissionRequestCompleted(request.results);
        }
      });
    }

    // Reset before processNextRequest, which sets it again if another request is waiting. Requests
    // that need no dialog finish inside that call, so consecutive ones recurse one level each.
    requestInProgress = false;
    processNextRequest();
  }

  private static SharedPreferencesManager.Entry getPreferences( Context context )
  {
    SharedPreferencesManager manager = SharedPreferencesManager.getInstance( context );
    // All permission statuses share this one entry, keyed by permission name.
    return manager.getEntry( "com.nornera.android.core.permissions.PermissionsManager" );
  }

  private static void setStatus( Context context, String permission, PermissionStatus status )
  {
    getPreferences( context ).put( permission, status.getValue() ).commit();
  }

  private static int getStatus( Context context, String permission )
  {
    // Missing keys read as NOT_ASKED (-2).
    return getPreferences( context ).getInt( permission, PermissionStatus.NOT_ASKED.getValue() );
  }

  /**
   * Defines the status of a permission request.
   */
  private enum PermissionStatus
  {

    /**
     * Indicates that the permission was not asked yet.
     */
    NOT_ASKED( -2 ),

    /**
     * Indicates that the user selected the "don't ask anymore" option.
     */
    DENIED_FOREVER( -1 ),

    /**
     * Indicates that the permission was denied.
     */
    DENIED( 0 ),

    /**
     * Indicates that the permission was granted.
     */
    GRANTED( 1 );

    /** The int value of the type. */
    private final Integer value;

    /**
     * Default constructor setting the value.
     * @param value the int value of the type
     */
    PermissionStatus(int value)
    {
      // These values are persisted, so changing them would misread statuses that are already
      // stored.
      this.value = value;
    }

    /**
     * Gets the {@link #value}.
     * @return the {@link #value}
     */
    public Integer getValue()
    {
      return value;
    }

    /**
     * Returns the string representation of the type.
     * @return the string representation
     */
    @Override
    public String toString()
    {
      return value.toString();
    }
  }

  /**
   * Checks if the permission was refused by the user with the "don't ask again" checked.
   * @param context The context to retrieve the status.
   * @param permission The permission to check.
   * @return True if the user refused the permission forever; False otherwise.
   */
  public static boolean permissionDeniedForever( Context context, String permission )
  {
    return getStatus( context, permission ) == PermissionStatus.DENIED_FOREVER.getValue();
  }

  /**
   * Data model for permission requests.
   */
  private class PermissionRequest
  {

    /**
     * List of requested permissions.
     */
    private String[] permissions;

    /**
     * Listener to report the request results.
     */
    private PermissionsListener listener;

    /**
     * The request results.
     */
    private HashMap<String, PermissionResult> results;

    /**
     * Flag to indicate if the permissions may be requested from the user.
     */
    private boolean showRationale;

    /**
     * Constructs an instance setting the params.
     * @param permissions The list of permissions to request.
     * @param listener The listener to report the request result.
     * @param showRationale Flag to indicate if the permissions may be requested from the user.
     */
    PermissionRequest( String[] permissions, PermissionsListener listener, boolean showRationale )
    {
      this.permissions = permissions;
      this.listener = listener;
      this.results = new HashMap<>();
      this.showRationale = showRationale;
    }
  }
}
