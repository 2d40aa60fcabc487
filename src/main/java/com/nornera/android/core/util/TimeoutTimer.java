package com.nornera.android.core.util;

import android.os.SystemClock;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Class that implements a timer that runs with the ThreadPool executor so it doesn't create
 * extra threads. It has 2 main functionalities: The ability to be stopped and executed at
 * any time and the ability to be paused and resumed from where it left off.
 *
 */
public class TimeoutTimer implements Runnable
{
	private FutureTask<?> scheduledFuture;
	private Runnable task;
	private long remainingMillis;
	private long startedAt;
	private boolean running;
	private boolean fired;

	public TimeoutTimer()
	{
	}

	/**
	 * Starts the timer and schedules the execution of the task after a given delay. If it is already
	 * running it will not start again.
	 * @param task   Task to be executed
	 * @param delay  Delay before task execution
	 * @param unit   Delay time unit
	 * @return If it was able to start or not
	 */
	public synchronized boolean start(Runnable task, long delay, TimeUnit unit)
	{
		// A delay of zero or less is refused, so resume() after the remaining time has dropped to
		// 0 (or after stop()/reset()) returns false and never fires.
		if(running || delay <= 0)
		{
			return false;
		}

		this.task = task;
		this.running = true;
		this.fired = false;
		this.startedAt = SystemClock.elapsedRealtime();

		if(unit != TimeUnit.MILLISECONDS)
		{
			delay = unit.toMillis(delay);
		}

		remainingMillis = delay;
		// The cast relies on the scheduled executor returning FutureTask instances; a different
		// executor implementation would throw ClassCastException here.
		scheduledFuture = (FutureTask<?>) ThreadPool.executeAt(this, delay, TimeUnit.MILLISECONDS);

		return true;
	}

	/**
	 * Pauses the task so it can be resumed later. If stopped, the timer always starts from
	 * the beginning.
	 * @return If it was able to pause or not
	 */
	public synchronized boolean pause()
	{
		if(!running)
		{
			return false;
		}

		running = false;
		scheduledFuture.cancel(false);
		long actualMillis = SystemClock.elapsedRealtime() - startedAt;
		// Clamped at 0 so that pausing just after the due time doesn't store a negative delay. For
		// example, 5000 remaining minus 7000 actual gives 0.
		remainingMillis = Math.max(0, remainingMillis - actualMillis);
		return true;
	}

	/**
	 * Resumes the timer from where it was left and executes when the remaining time ends. If
	 * it has just been stopped or has just finished, resume always starts from the beginning.
	 * @return If it was able to resume or not
	 */
	public synchronized boolean resume()
	{
		// Reuses the last task with the time saved by pause(); running restarts startedAt, so the
		// next pause measures from this point.
		return start(task, remainingMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Resets the timer. If it was running it fails.
	 * @return If it reseted the timer
	 */
	public synchronized boolean reset()
	{
		if(running)
		{
			return false;
		}

		remainingMillis = 0;
		fired = false;
		startedAt = 0;

		return true;
	}

	/**
	 * Stops the timer execution removing the task from the queue. If the task has already been
	 * executed, it does nothing.
	 * @return If it was able to stop the timer execution
	 */
	public synchronized boolean stop()
	{
		if(!running)
		{
			return false;
		}

		if(scheduledFuture != null)
		{
			scheduledFuture.cancel(false);
		}

		running = false;
		remainingMillis = 0;

		return true;
	}

	@Override
	public void run()
	{
		// The flags are set under the lock but the task runs outside it, so a slow task does not
		// block stop() or isRunning().
		synchronized (this)
		{
			if(!running)
			{
				return;
			}

			// Clearing running here means a stop() that races with this method returns false once
			// the timer has fired.
			running = false;
			fired = true;
		}

		if(task != null)
		{
			task.run();
		}
	}

	/**
	 * Helper method to implement like a one off timer. If the task has not yet been
	 * executed, it stops the timer. This is thread safe.
	 * @return If the task has not been executed
	 */
	public synchronized boolean isNotFiredAndStop()
	{
		// Checking and stopping under one lock keeps run() from firing in between.
		boolean notFired = !fired;
		if(notFired)
		{
			stop();
		}

		return notFired;
	}

	/**
	 *
	 * @return If it is running or not
	 */
	public synchronized boolean isRunning()
	{
		return running;
	}

	/**
	 *
	 * @return If the task has been executed
	 */
	public synchronized boolean isFired()
	{
		return fired;
	}
}
