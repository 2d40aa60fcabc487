/*
 * Copies the launching intent's call extras into a new Bundle according to the service type, hands
 * that Bundle to the overlay singleton to show or act on the floating icon, and closes at once
 * without showing any UI.
 */
package zenlano.androidapps.calltimer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DisplayOverlayActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent == null) return;

        Bundle bundle = new Bundle();

        // If the SERVICETYPE extra is missing, the type is 1. Any type other than 1 or 2 forwards
        // only the type itself.
        int serviceType = intent.getIntExtra("SERVICETYPE", 1);

        bundle.putInt("SERVICETYPE", serviceType);

        if (serviceType == 1)
        {
            bundle.putString("sendPhoneNumber", intent.getStringExtra("sendPhoneNumber"));
            // If the caller gave no start time, the current time is used instead.
            bundle.putLong("START_TIME", intent.getLongExtra("START_TIME", System.currentTimeMillis()));
            bundle.putInt("ACTION_NAME", intent.getIntExtra("ACTION_NAME", 0));
        }
        else if (serviceType == 2)
        {
            bundle.putString("sendPhoneNumber", intent.getStringExtra("sendPhoneNumber"));
            bundle.putLong("START_TIME", intent.getLongExtra("START_TIME", System.currentTimeMillis()));
            bundle.putBoolean("isprecisestate", intent.getBooleanExtra("isprecisestate", false));
        }
        // The application Context is what the singleton keeps, since finish() runs right after.
        DisplayOverlaySingleton.getInstance().showOverlay(getApplicationContext(), bundle);
        finish();
    }
}
