/*
 * Shows a list of phone numbers and places a call to the one picked. The numbers come from the
 * phoneNumberList argument. When the host context implements OnPhonePickedListener, it is told
 * through onPickupFinished when an item is picked and again whenever the dialog is dismissed.
 */
package zenlano.androidapps.calltimer.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class PhonePickupDialog extends DialogFragment {
    public interface OnPhonePickedListener {
        public void onPickupFinished();
    }
    /**
     * Stays null if the host does not implement the interface, since the ClassCastException in
     * onAttach is caught.
     */
    OnPhonePickedListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final CharSequence[] numbers = getArguments().getCharSequenceArray("phoneNumberList");

        builder.setTitle("Choose phone number").setItems(numbers, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //no matter what we choose, there's something to be done
                if(listener!=null){
                    listener.onPickupFinished();
                }
                if (numbers != null) {
                    try {
                        // Concatenating with an empty string turns the CharSequence into a String
                        // for the tel: URI. ACTION_CALL dials directly, so a missing call
                        // permission surfaces as an exception that is caught and printed here.
                        Uri uri = Uri.fromParts("tel", String.valueOf("") + numbers[which], null);
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
        return builder.create();

    }

    @Override
    public void onDismiss(DialogInterface dialog){
        super.onDismiss(dialog);
        if(this.listener!=null){
            this.listener.onPickupFinished();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnPhonePickedListener)context;
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
