/*
 * Relays precise call-state broadcasts to PhoneStateService. It copies the foreground, ringing and
 * background state values and adds a wall-clock START_TIME.
 */
package zenlano.androidapps.calltimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneSateReceiver5 extends BroadcastReceiver
{
	@Override
  	public void onReceive(Context context, Intent intent)
	{		
		long startTimeLong = System.currentTimeMillis();
		
		if (DebugFlags.enabled) Log.d("CallTimer", "Precise call state receiver running");

		 if (intent != null) 
		 {
			 
			 	
				// Each state defaults to 0 when the broadcast lacks that extra.
				int foreground = intent.getIntExtra("foreground_state", 0);
				int ringing = intent.getIntExtra("ringing_state", 0);
				int background = intent .getIntExtra("background_state", 0);
				// Both numbers are only logged; they are not passed to the service.
				String numberForeground = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				String numberRinging =  intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				
				
				if (DebugFlags.enabled) 
				{
					Log.d("CallTimer", "Foreground: " + foreground + " | Incomingincoming: " + ringing + " | Background: " + background );			
        			Log.d("CallTimer", "Phone numbers: " + numberForeground + " , " + numberRinging);
				}
				Intent phoneStateServiceintent = new Intent(context, PhoneStateService.class)
					.putExtra("foreground_state", foreground)
					.putExtra("ringing_state", ringing)
					.putExtra("background_state", background)
					.putExtra("START_TIME",startTimeLong);
        		// On O and later the service is started as a foreground service, like the other
        		// receivers.
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        			context.startForegroundService(phoneStateServiceintent);
        		else
        			context.startService(phoneStateServiceintent);

		 }

	}
}
