/*
 * Produces the JSON for visits. Each VisitEvent2 is converted through VisitData, then a user_data
 * object built from the device profile and an app_data object holding the authentication key and
 * package name are added to it. serializeVisits collects these per-visit objects in a "visits"
 * array, and any org.json JSONException is rethrown as JsonException.
 */
package com.nornera.android.location.internal;

import android.content.Context;

import java.util.Collection;

import com.nornera.android.core.internal.JsonException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitJsonSerializer
{
  public static JSONObject serializeVisits(Context context, Collection<VisitEvent2> visits) throws JsonException
  {
    try
    {
      JSONArray visitsArray = new JSONArray();
      // Visits are serialized one at a time in the collection's iteration order; if any one fails,
      // the whole call throws and no partial array is returned.
      for(VisitEvent2 visitEvent : visits)
      {
        visitsArray.put(serializeVisit(context, visitEvent));
      }

      JSONObject jsonObject = new JSONObject();
      jsonObject.put("visits", visitsArray);
      return jsonObject;
    }
    catch (JSONException e)
    {
      throw new JsonException("VisitEvent Collection server serialization has failed", e);
    }
  }

  public static JSONObject serializeVisit(Context context, VisitEvent2 visitEvent) throws JsonException
  {
    try
    {
      // parseToJSON supplies the visit's own keys, and the user and app data are then added beside
      // them as separate nested objects.
      JSONObject jsonObject = new VisitData(visitEvent).parseToJSON();

      addUserData(context, jsonObject);
      addAppData(context, jsonObject);

      return jsonObject;
    }
    catch (JSONException e)
    {
      throw new JsonException("VisitEvent server serialization has failed", e);
    }
  }

  private static void addAppData(Context context, JSONObject jsonObject) throws JSONException
  {
    JSONObject appDataJson = new JSONObject();
    // app_id holds the value AuthenticationIdHolder.getAuthenticationKey returns for this context.
    appDataJson.put("app_id", AuthenticationIdHolder.getAuthenticationKey(context));
    appDataJson.put("package_name", context.getPackageName());
    jsonObject.put("app_data", appDataJson);
  }

  private static void addUserData(Context context, JSONObject jsonObject) throws JSONException
  {
    // Profile values are put as returned; org.json's put removes the key when a value is null, so
    // a missing profile value leaves its key out.
    ProfileData profileData = ProfileDataProvider.getProfileData(context);
    JSONObject profileDataJson = new JSONObject();
    profileDataJson.put("mad_id", profileData.getMadId());
    profileDataJson.put("sdk_code_version", profileData.getSdkCodeVersion());
    profileDataJson.put("ilm_id", profileData.getIlmId());
    profileDataJson.put("ad_tracking_enabled", profileData.isAdTrackingEnabled());
    profileDataJson.put("os", profileData.getOs());
    profileDataJson.put("os_version", profileData.getOsVersion());
    profileDataJson.put("model", profileData.getModel());
    profileDataJson.put("manufacturer", profileData.getManufacturer());
    jsonObject.put("user_data", profileDataJson);
  }
}
