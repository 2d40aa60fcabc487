package zenlano.androidapps.calltimer.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

/**
 * Opened from the contacts-permission notification: asks for the contacts permissions and
 * finishes once the user has answered.
 */
public class ContactPermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS}, 1);
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
    }
}
