/*
 * Registers one daily background alarm for the location module through the core scheduler, keyed
 * by alarm code 22 and delivered to LocationReceiver. schedule leaves an existing alarm with that
 * code untouched, and cancel removes it by the same code, so the two must keep using the same
 * value.
 */
package com.nornera.android.location.internal;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.internal.TaskInfo;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.location.geofencing.ActionDescriptions;

import java.util.concurrent.TimeUnit;

public class LocationScheduler implements Scheduler
{
	private static final String TAG = Logger.createTag(LocationScheduler.class);

	private com.nornera.android.core.internal.Scheduler scheduler;

	/**
	 * 86,400,000 ms, used as both the repeat interval and the latency.
	 */
	static final long DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

	public LocationScheduler(Context context, com.nornera.android.core.internal.Scheduler scheduler)
	{
		AppContext.set(context);
		this.scheduler = scheduler;
	}

	@Override
	public void schedule()
	{
		TaskInfo task = new TaskInfo.TaskInfoBuilder()
			.setAlarmCode(22)
			.setAction("com.nornera.android.location.MSY0AJP77I4S62CTELCR")
			.setDescription(ActionDescriptions.describe("com.nornera.android.location.MSY0AJP77I4S62CTELCR"))
			.setInterval(DAY_MILLIS)
			.setLatency(DAY_MILLIS)
			.setAlarmReceivingClass(LocationReceiver.class)
			.build();

		if(!scheduler.isScheduled(22))
		{
			scheduler.schedule(task);
		}
	}

	@Override
	public void cancel()
	{
		scheduler.cancel(22);
	}
}
