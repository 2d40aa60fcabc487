/*
 * Builds a request-parameter object of a caller-chosen UserRequestParams type and fills its fields
 * with time, app, SDK, OS, device, advertising, carrier and network details. A newParams overload
 * runs a thread check, creates a factory for the class and calls getUserRequestParams. That method
 * creates the instance through reflection and then runs the setters in populateParams. Any failure
 * during creation or population returns null instead of a partly filled object.
 */
package com.nornera.android.core.profile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ScreenHelper;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.time.TimeProvider;

import java.util.TimeZone;

public class UserRequestParamsFactory<T extends UserRequestParams>
{

  private static final String logTag = Logger.makeTag( UserRequestParamsFactory.class );

  /**
   * The class to instantiate must have a public no-argument constructor, because
   * getUserRequestParams looks it up with getConstructor().
   */
  private Class<T> paramsClass;

  public UserRequestParamsFactory( Class<T> paramsClass )
  {
    this.paramsClass = paramsClass;
  }

  /**
   * Gets the user request params.
   *
   * @param context The context.
   * @return The user request params, or null if they could not be created.
   */
  public T getUserRequestParams( Context context )
  {
    T params;
    // Catching Throwable covers a missing or non-public constructor, an abstract class and any
    // exception thrown by a setter. In each case the caller gets null.
    try
    {
      params = paramsClass.getConstructor().newInstance();
      populateParams( params, context );
    }
    catch ( Throwable ignored )
    {
      params = null;
    }
    return params;
  }

  /**
   * Populate the object that stores the parameters.
   *
   * @param params Object to be populated.
   * @param context The context.
   */
  private void populateParams( T params, Context context )
  {
    // Each setter writes its own fields, so their order does not change the values. If one setter
    // throws, the setters after it are skipped and the whole result becomes null.
    setTimezone( params );
    setTimestamp( params );
    setHour( params );
    setPackageName( params, context );
    setSdkInfo( params );
    setOsInfo( params );
    setDeviceInfo( params, context );
    setAdInfo( params, context );
    setCarrierInfo( params, context );
    setConnectionInfo( params, context );
  }

  private void setTimezone( T params )
  {
    // This stores the zone ID string, such as "Europe/Paris", and not an offset.
    params.mTimezone = TimeZone.getDefault().getID();
  }

  private void setTimestamp( T params )
  {
    params.mTimestamp = TimeProvider.getInstance().currentTimeMillis();
  }

  private void setHour( T params )
  {
    params.mHour = TimeUtils.getCurrentHour();
  }

  private void setPackageName( T params, Context context )
  {
    params.mPackageName = context.getPackageName();
  }

  private void setSdkInfo( T params )
  {
    // The SDK version name and code are fixed literals here rather than read at runtime.
    params.mSdkVersionName = "3.2.5";
    params.mSdkCodeVersion = 30205;
  }

  private void setOsInfo( T params )
  {
    params.mOsName = "android";
    params.mOsVersionCode = Device.ANDROID_VERSION_CODE;
  }

  private void setDeviceInfo( T params, Context context )
  {
    params.mDeviceModel = Device.MODEL;
    params.mDeviceManufacturer = Device.MANUFACTURER;
    params.mDeviceDesignName = Device.INDUSTRIAL_DESIGN_NAME;
    params.mScreenDensityRatio = ScreenHelper.getDensity( context );
  }

  private void setAdInfo( T params, Context context )
  {
    params.mGoogleAId = Device.getGoogleAdvertisingId( context );
    params.mAdIdentifier = Device.getAdOrDeviceId( context );
    params.mAdTrackingEnabled = Device.isAdTrackingEnabled( context );
    params.mNorneRaId = Device.getDeviceId( context );
  }

  private void setCarrierInfo( T params, Context context )
  {
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
    params.mSimCountryISO = Device.getSimCountryIso( telephonyManager );
    params.mNetworkCountryISO = Device.getNetworkCountryIso( telephonyManager );
    params.mSimOperator = Device.getSimCarrierName( telephonyManager );
    params.mNetworkOperator = Device.getNetworkCarrierName( telephonyManager );
  }
  
  /**
   * Sets the connection type from the active network information.
   *
   * @param params Object to be populated.
   * @param context The context.
   */
  private void setConnectionInfo( T params, Context context )
  {
    // Get the active network information
    NetworkInfo networkInfo = NetworkAccessTools.getActiveNetworkInfo( context );

    // With no active network, or one that is neither connected nor connecting, both connection
    // fields keep their default values.
    if( networkInfo != null && networkInfo.isConnectedOrConnecting() )
    {
      // The type is stored as the numeric ConnectivityManager constant in text form; for example,
      // a Wi-Fi network gives "1".
      params.mConnectionType = String.valueOf( networkInfo.getType() );

      if( networkInfo.getType() == ConnectivityManager.TYPE_MOBILE )
      {
        // The subtype is only recorded for mobile networks, as the numeric TelephonyManager
        // network type; for example, LTE gives "13".
        params.mMobileConnectionType = String.valueOf( networkInfo.getSubtype() );
      }
    }
  }

  /**
   * Creates a new UserRequestParams object.
   * @param context The context.
   * @return The new UserRequest object.
   */
  public static UserRequestParams newParams( Context context )
  {
    // The thread check runs before any reflection or device lookup takes place.
    Validator.notMainThread( "Get UserRequestParams" );

    UserRequestParamsFactory<UserRequestParams> factory = new UserRequestParamsFactory<>( UserRequestParams.class );
    return factory.getUserRequestParams( context );
  }

  /**
   * Creates a new UserRequestParams object.
   * @param context The context.
   * @return The new UserRequest object.
   */
  public static <T extends UserRequestParams> T newParams( Context context, Class<T> paramsClass )
  {
    // This overload returns the caller's own subclass typed as T, so no cast is needed. Its result
    // is null under the same failure rules as the untyped version.
    Validator.notMainThread( "Get UserRequestParams" );

    UserRequestParamsFactory<T> factory = new UserRequestParamsFactory<>( paramsClass );
    return factory.getUserRequestParams( context );
  }

}
