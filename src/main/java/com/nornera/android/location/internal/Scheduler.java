package com.nornera.android.location.internal;

/**
 * Interface that describes the Location Scheduling component
 */
public interface Scheduler
{
	/**
	 * Schedules all of the background behaviour that belongs to Location.
	 */
	void schedule();

	/**
	 * Cancels all scheduled behaviours that belong to Location.
	 */
	void cancel();
}
