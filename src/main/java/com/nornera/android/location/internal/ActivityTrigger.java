/*
 * Decides from the current activity reading alone whether the activity recognition trigger fires,
 * using its type and confidence; the previous reading is never read.
 */
package com.nornera.android.location.internal;

public class ActivityTrigger implements Trigger<ActivityData>
{

  /**
   * Inclusive lower bound on confidence: a reading whose confidence equals it still qualifies.
   */
  private int minConfidence;

  public ActivityTrigger(int minConfidence)
  {
    this.minConfidence = minConfidence;
  }

  @Override
  public TriggerResult evaluate(ActivityData previous, ActivityData current)
  {
    // A missing current reading returns the same code 0 as a reading that fails the type or
    // confidence check.
    if (current == null)
    {
      return new TriggerResult("activity_recognition_trigger", 0);
    }

    int currentActivityType = current.getActivityType();
    int currentConfidence = current.getConfidence();

    // triggers only for activity types 0 and 1 detected with enough confidence
    if ((currentActivityType == 0 || currentActivityType == 1) &&
        currentConfidence >= minConfidence)
    {
      // Example: with minConfidence 70, type 1 at confidence 70 returns 2, while type 1 at 69 or
      // type 3 at 90 returns 0.
      return new TriggerResult("activity_recognition_trigger", 2);
    }

    return new TriggerResult("activity_recognition_trigger", 0);
  }
}
