/*
 * Warns the user with an HTML-rendered message and, when OK is pressed, asks the system to grant
 * this app the call redirection role. The title comes from the inherited InfoDialog field, since
 * this class does not set it.
 */
package zenlano.androidapps.calltimer.utils;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;

import com.pixplicity.htmlcompat.HtmlCompat;

import zenlano.androidapps.calltimer.R;

public class RediWarnDlg extends InfoDialog {
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        String messageToUse = getString(R.string.warn_default_call_redirect);

        Spanned content = HtmlCompat.fromHtml(getContext(),messageToUse,0);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
        builder.setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(content)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 1200 is the request code that comes back in onActivityResult with the
                        // outcome of the role request.
                        requestCallRedirectRole(1200);
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * RoleManager exists only from Android Q; the annotation silences the lint check but adds no
     * runtime version guard. If the service lookup throws or yields null, the method returns
     * without doing anything.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    public void requestCallRedirectRole(int reqCode) {
        RoleManager rm = null;
        try{
            rm  = (RoleManager)getActivity().getSystemService(Context.ROLE_SERVICE);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (rm == null) {
            return;
        }

        // The system request screen is launched only when the role exists on the device and is not
        // yet held. Calling startActivityForResult on the fragment routes the result back to this
        // fragment.
        if (rm.isRoleAvailable(RoleManager.ROLE_CALL_REDIRECTION)
                && !rm.isRoleHeld(RoleManager.ROLE_CALL_REDIRECTION)) {
            Intent intent = rm.createRequestRoleIntent(RoleManager.ROLE_CALL_REDIRECTION);
            try{
                startActivityForResult(intent, reqCode);
            }catch (Exception e){
                e.printStackTrace();
            }

        }else{
            Log.e("CallTimer", "===Call Redirect not available or not held");
        }
    }

}
