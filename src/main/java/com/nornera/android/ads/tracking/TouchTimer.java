/*
 * Records when the attached view was last pressed down so callers can ask whether a touch happened
 * within the last two seconds.
 */
package com.nornera.android.ads.tracking;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public class TouchTimer
{
	private long lastTouchTime;

	private View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent)
		{
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			{
				lastTouchTime = SystemClock.elapsedRealtime();
			}
			// Returning false leaves the event unconsumed, so the view's own touch handling still
			// runs.
			return false;
		}
	};

	public TouchTimer(View view)
	{
		attachToView(view);
	}

	public void attachToView(View view)
	{
		view.setOnTouchListener(touchListener);
	}

	// True if the view was touched within the last two seconds.
	public boolean wasTouchedRecently()
	{
		// Touch at 100000 ms and check at 101500 ms gives 1500, so true; lastTouchTime starts at
		// 0.
		return (SystemClock.elapsedRealtime() - lastTouchTime) < 2000;
	}
}
