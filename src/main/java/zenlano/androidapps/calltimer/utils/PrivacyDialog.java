/*
 * Shows the privacy text from a string resource, rendered from HTML, in a dialog whose title comes
 * from the dialogtitle argument when one is given; the OK button only closes it.
 */
package zenlano.androidapps.calltimer.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spanned;

import com.pixplicity.htmlcompat.HtmlCompat;

import zenlano.androidapps.calltimer.R;

public class PrivacyDialog extends InfoDialog {

	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
        // Use the Builder class for convenient dialog construction
		String titleToUse = getArguments().getString("dialogtitle");
		String messageToUse = getString(R.string.privacy_content);
        if(titleToUse !=null){
			 title = titleToUse;
        }
		// message, like title, is an InfoDialog field; the dialog body itself is built from
		// messageToUse.
		if(messageToUse !=null){
			 message = messageToUse;
        }
        Spanned content = HtmlCompat.fromHtml(getContext(),messageToUse,0);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
        builder.setTitle(title)
                .setIcon(R.drawable.icon)
                .setMessage(content)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

}
