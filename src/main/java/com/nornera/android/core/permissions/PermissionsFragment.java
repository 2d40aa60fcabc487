package com.nornera.android.core.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.nornera.android.core.Environment;
import com.nornera.android.core.NorneRaActivity;
import com.nornera.android.core.NorneRaFragment;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.FragmentBuilder;

/**
 * Short-lived fragment that asks the system for the permissions passed by start(), hands the
 * answers to PermissionsManager and then finishes its host activity, also on error.
 */
public class PermissionsFragment extends NorneRaFragment implements Thread.UncaughtExceptionHandler
{

  /**
   * Log tag to identify logs of this class.
   */
  private static final String logTag = Logger.makeTag( PermissionsFragment.class );

  /**
   * Request code to requesting the permissions.
   */
  public static final int REQUEST_PERMISSIONS_CODE = 1;

  /**
   * Extra for the bundle where the list of permission names to be requested should be set.
   */
  public static final String EXTRA_PERMISSIONS = "DSAHJKFGSLIKJFGKUJ";

  /**
   * List of permission names to be requested.
   */
  private String[] permissions;

  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    Bundle bundle = getArguments();
    if( bundle != null )
    {
      permissions = bundle.getStringArray( EXTRA_PERMISSIONS );
    }
    else
    {
      // Without arguments there is nothing to request; permissions stays null, so
      // onActivityCreated skips the request too.
      finishActivity();
    }
  }

  /**
   * Only reached on Android M or newer, since PermissionsManager adds permissions to the requested
   * list only when runtime permissions are supported.
   */
  @TargetApi( Build.VERSION_CODES.M )
  @Override
  public void onActivityCreated( Bundle savedInstanceState )
  {
    super.onActivityCreated( savedInstanceState );

    if( permissions != null )
    {
      try
      {
        // requesting the permissions; the result arrives in onRequestPermissionsResult
        requestPermissions( permissions, REQUEST_PERMISSIONS_CODE );
      }
      catch( Throwable t )
      {
        // Failures are reported and close the activity rather than leaving it open.
        uncaughtException( Thread.currentThread(), t );
      }
    }
  }

  @Override
  public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
  {
    try
    {
      if( requestCode == REQUEST_PERMISSIONS_CODE )
      {
        // If the dialog is dismissed the system may deliver empty arrays; the loop then does
        // nothing and the manager keeps its initial results.
        boolean granted[] = new boolean[permissions.length];
        boolean rationale[] = new boolean[permissions.length];

        PermissionsManager permissionsManager = PermissionsManager.getInstance();
        for( int i = 0; i < permissions.length; i++ )
        {
          if( grantResults[i] == PackageManager.PERMISSION_GRANTED )
          {
            granted[i] = true;
            rationale[i] = true;
          }
          else if( grantResults[i] == PackageManager.PERMISSION_DENIED )
          {
            granted[i] = false;
            // After a denial, no rationale means the user chose not to be asked again, and the
            // manager stores that as DENIED_FOREVER. Granted entries set rationale to true, but
            // the manager never reads it because it checks granted first.
            rationale[i] = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]);
          }
        }

        permissionsManager.handleResults( permissions, granted, rationale );
      }
      else
      {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
      }

      // Runs for every request code, so the host activity always closes once results arrive.
      finishActivity();
    }
    catch ( Throwable t )
    {
      uncaughtException(Thread.currentThread(), t);
    }
  }

  /**
   * Starts a new {@link PermissionsFragment} on a {@link NorneRaActivity}.
   * This method is non-blocking and does not interact with the caller thread.
   * The permission request interaction happens on the fragment life cycle method onActivityCreated.
   *
   * @param context The context reference used to start the NorneRaActivity.
   * @param permissions The permission names to be requested.
   * */
  static void start( Context context, String[] permissions )
  {
    Intent intent = new Intent( context, NorneRaActivity.class );

    // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
    // Activity.
    if ( !(context instanceof Activity) )
    {
      intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
    }

    Bundle args = new Bundle();
    args.putStringArray( EXTRA_PERMISSIONS, permissions );
    intent.putExtras( args );

    intent.putExtra( "Y2Y500DEYHIFAYWWFDWC", new FragmentBuilder()
    {
      @Override
      public NorneRaFragment buildFragment( Activity activity, Bundle bundle )
      {
        PermissionsFragment permissionsFragment = new PermissionsFragment();
        // The bundle given here becomes the arguments that onCreate reads EXTRA_PERMISSIONS from.
        permissionsFragment.setArguments( bundle );
        return permissionsFragment;
      }
    } );

    context.startActivity( intent );
  }

  @Override
  public void uncaughtException( Thread thread, Throwable ex )
  {
    CriticalErrorManager.notifyError( logTag, ex, Environment.CoreModulesManager.PERMISSIONS );
    finishActivity();
  }

  @Override
  public void notifyCriticalError(String message, Throwable ex)
  {
    CriticalErrorManager.notifyError( logTag, ex, Environment.CoreModulesManager.PERMISSIONS, true);
    finishActivity();
  }
}
