/*
 * Hosts PhonePickupDialog. onCreate copies the phoneNumberList extra into the dialog's arguments
 * and shows it, and the dialog calls onPickupFinished through its listener interface to close this
 * activity.
 */
package zenlano.androidapps.calltimer.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PhoneChooserActivity extends Activity implements PhonePickupDialog.OnPhonePickedListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle args = new Bundle();
        CharSequence[] cArray = null;
        if (intent != null) {
            cArray = getIntent().getCharSequenceArrayExtra("phoneNumberList");
        }
        // When the intent or the extra is missing, the dialog still gets an empty argument bundle,
        // so its getArguments call is non-null but the number list is null.
        if (null != cArray) {
            args.putCharSequenceArray("phoneNumberList", cArray);
        }
        PhonePickupDialog ppd = new PhonePickupDialog();
        ppd.setArguments(args);
        ppd.show(getFragmentManager(), "calltimer");
    }
    @Override
    public void onPickupFinished() {

        finish();
    }
}
