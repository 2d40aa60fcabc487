/*
 * Turns the extras of an activity recognition broadcast into an ActivityData that holds an
 * activity code and a confidence. parse rebuilds an Intent from the action and the extras, takes
 * the most probable activity from the Play Services result and maps its type through
 * toActivityType. parse returns null when GmsUtils reports that recognition is unavailable or when
 * the extras carry no result.
 */
package com.nornera.android.location.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.nornera.android.core.util.GmsUtils;

/**
 * Parses the extras of an activity recognition event to a {@link ActivityData} object.
 */
public class ActivityRecognitionParser
{

  public ActivityData parse(Context context, String action, Bundle extras)
  {
    if (GmsUtils.isActivityRecognitionAvailable(context))
    {
      ActivityRecognitionResult result = extractResult(action, extras);
      if (result != null)
      {
        DetectedActivity detected = result.getMostProbableActivity();
        // Only the single most probable activity is kept; the other detected activities and their
        // confidences are dropped.
        @ActivityData.ActivityType int type = toActivityType(context, detected.getType());
        return new ActivityData(type, detected.getConfidence());
      }
    }
    return null;
  }

  // Known activities keep the numeric value of DetectedActivity; anything else becomes 4 (unknown).
  private @ActivityData.ActivityType int toActivityType(Context context, int internalActivity)
  {
    // Starts at 4 so the value stays 4 when recognition is unavailable and the switch is skipped.
    @ActivityData.ActivityType int result = 4;
    if (GmsUtils.isActivityRecognitionAvailable(context))
    {
      switch (internalActivity)
      {
        case DetectedActivity.ON_BICYCLE:
          result = 1;
          break;

        case DetectedActivity.ON_FOOT:
          result = 2;
          break;

        case DetectedActivity.RUNNING:
          result = 8;
          break;

        case DetectedActivity.WALKING:
          result = 7;
          break;

        case DetectedActivity.IN_VEHICLE:
          result = 0;
          break;

        case DetectedActivity.STILL:
          result = 3;
          break;

        case DetectedActivity.TILTING:
          result = 5;
          break;

        case DetectedActivity.UNKNOWN:
        default:
          result = 4;
      }
    }
    return result;
  }

  ActivityRecognitionResult extractResult(String action, Bundle extras)
  {
    // ActivityRecognitionResult reads its result from an Intent, so the bundle is wrapped in a new
    // one; a bundle with no recognition result yields null.
    Intent intent = new Intent(action);
    intent.putExtras(extras);
    return ActivityRecognitionResult.extractResult(intent);
  }
}
