/*
 * Snapshots an activity-detection event as a timestamp, an activity code and a confidence, and
 * turns them into a serializable map keyed for reporting. The constructor copies these primitive
 * values once, so later changes to the event are not reflected.
 */
package com.nornera.android.location.internal;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ActivityEvent
{
	private long timestamp;

	private int activityType;

	private int confidence;

	/**
	 * Builds an encapsulation of a {@link ActivityDetectedEvent}.
	 *
	 * @param event the original event
	 */
	public ActivityEvent(ActivityDetectedEvent event)
	{
		ActivityData data = event.getActivity();
		this.timestamp = event.getTimestamp();
		this.activityType = data.getActivityType();
		this.confidence = data.getConfidence();
	}

	public Map<String, Serializable> toMap()
	{
		Map<String, Serializable> activity = new HashMap<>();
		activity.put("activity_type", activityName(activityType));
		activity.put("activity_confidence", confidence);
		activity.put("activity_ts", timestamp);

		return activity;
	}

	/**
	 * Maps the numeric activity code to a label: for example 7 gives "walking", and any code not
	 * listed, such as 4, gives "unknown".
	 */
	private String activityName(int type)
	{
		switch (type) {
			case 3:
				return "still";
			case 7:
				return "walking";
			case 0:
				return "in_vehicle";
			case 1:
				return "on_bicycle";
			case 2:
				return "on_foot";
			case 8:
				return "running";
			case 5:
				return "tilting";
			default:
				return "unknown";
		}
	}
}
