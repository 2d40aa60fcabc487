/*
 * Observer at index 1 (MESSAGE_OBSERVER_INDEX) that shows the terminate-call text through
 * NotificationHelper.
 */
package zenlano.androidapps.calltimer;

import android.util.Log;

import zenlano.androidapps.calltimer.utils.NotificationHelper;

/**
 * Shows the terminate-call message, and only for the before-hangup event.
 */
public class MessageObserver implements TimeObserver
{
    // Reference to service to notify
    private EndCallService mServiceRef = null;

    public MessageObserver(EndCallService androidService)
    {
        mServiceRef = androidService;
    }

    public void update(int eventId)
    {
        if (Config.LOGGING)
        {
            Log.d(Config.LOG_TAG, "Message notified");
        }
        // Event 2 is the before-hangup event, and every other event, such as periodic event 1, is
        // only logged.
        if (eventId == CallTimerConstants.NOTIFICATION_EVENT_BEFORE_HANGUP)
        {
            NotificationHelper.showText(R.string.notification_terminate_call);
        }
    }

    public int getIndex()
    {
        return CallTimerConstants.MESSAGE_OBSERVER_INDEX;
    }

}
