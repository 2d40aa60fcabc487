/*
 * Observer at index 0 that turns each timer event into a beep, a vibration or both, chosen by the
 * notification type preference read once in the constructor. Each update, whatever its event id,
 * hands the work to EndCallService.executor. Each sound or vibration builds a fresh PlaySound,
 * which reads its own volume and duration preferences again.
 */
package zenlano.androidapps.calltimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class NotificationObserver implements TimeObserver
{
	Context mContext = null;
	long mWhen = 10000;
	boolean mPeriodic = false;
	long mInterval = 60000;
	String mNotificationType = null;
	private String mRingTonePref = null;
	private int mSoundVolume = 5;
	boolean wasNotified = false;
	
	public NotificationObserver(Context con)
	{
		mContext = con;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		// The default "beep" equals NOTIFICATION_TYPE_BEEP, so an unset preference gives a sound.
		// A change made after construction is not seen by this instance.
		mNotificationType = prefs.getString(CallTimerConstants.PREF_KEY_NOTIFICATION_TYPE, "beep");
		mRingTonePref = prefs.getString(CallTimerConstants.PREF_KEY_SOUND_CONFIG, "content://settings/system/notification_sound");  //defaulg value assumed
		mSoundVolume = prefs.getInt(CallTimerConstants.PREF_KEY_SOUND_VOLUME,  5);
	}
	
	private void notifyTimeElapsed()
	{
		try{
			EndCallService.executor.submit(new Runnable(){
				public void run()
				{
					if (mNotificationType.equals(CallTimerConstants.NOTIFICATION_TYPE_BEEP))
					{
						createSound();
					}else if (mNotificationType.equals(CallTimerConstants.NOTIFICATION_TYPE_VIBRATE))
					{
						vibrate();
					}else if (mNotificationType.equals(CallTimerConstants.NOTIFICATION_TYPE_BOTH))
					{
						vibrate();
						createSound();
					}// else no notification
				}
			});
		}catch(Exception e)
		{
			// Only exceptions thrown by submit itself are caught here, and they are only printed.
			// Failures inside run are not caught at this point.
			e.printStackTrace();
		}
	}
	
	private void vibrate()
	{
		PlaySound pls = new PlaySound(mContext);
		pls.vibrate();
	}

	private void createSound()
	{
		PlaySound pls = new PlaySound(mContext);
		pls.playSound();
	}
	
	public void update(int whatEvent)
	{
		notifyTimeElapsed();
	}
	
	public int getIndex()
	{
		return CallTimerConstants.NOTIFICATION_OBSERVER_INDEX;
	}

}
