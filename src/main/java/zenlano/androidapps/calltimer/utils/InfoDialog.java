package zenlano.androidapps.calltimer.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import zenlano.androidapps.calltimer.CallTimerConstants;

/**
 * Shows a title and a message with an OK button. Both come from the arguments "dialogtitle" and
 * "dialogmessage"; subclasses find them in title and message and may replace them.
 */
public class InfoDialog extends DialogFragment {

	protected String title = null;
	protected String message = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			title = args.getString(CallTimerConstants.INFO_DIALOG_TITLE);
			message = args.getString(CallTimerConstants.INFO_DIALOG_MESSAGE);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null);
		return builder.create();
	}
}
