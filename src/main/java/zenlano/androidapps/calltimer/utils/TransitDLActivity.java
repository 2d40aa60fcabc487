/*
 * Turns on the precisemode preference, then opens the system prompt to make this app the default
 * dialer, and finishes itself straight after.
 */
package zenlano.androidapps.calltimer.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;

import zenlano.androidapps.calltimer.R;

public class TransitDLActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window and layout are
        // created.
        setTheme(android.R.style.Theme_DeviceDefault);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_dl);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        if(editor==null){
            return;
        }
        editor.putBoolean("precisemode",true);
        // commit writes synchronously, so the flag is stored before the dialer prompt opens.
        editor.commit();

        // Asks the system to close open system dialogs before the default-dialer prompt is shown.
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        getApplicationContext().sendBroadcast(it);

        Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
        // NEW_TASK is required because the prompt is started from the application context rather
        // than from this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, "zenlano.androidapps.calltimer");
        getApplicationContext().startActivity(intent);

        finish();
    }
}
