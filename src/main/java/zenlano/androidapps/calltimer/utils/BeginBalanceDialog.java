package zenlano.androidapps.calltimer.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;

import zenlano.androidapps.calltimer.R;

/**
 * Lets the user type the begin balance in whole minutes. The value is saved as a string under
 * "beginbalance" in the default preferences and reported to the listener that was set. The host
 * activity hears that the dialog has closed when it implements DialogResultListener or
 * DialogCallback.
 */
public class BeginBalanceDialog extends DialogFragment {

	public interface DialogResultListener {
		public void onDialogResult(DialogFragment dialog);
	}

	public interface BalanceSetListener {
		public void onBalanceSet(long balance);
	}

	public interface BalanceListener {
		public void onBeginBalanceChanged(long newBegin);
	}

	public interface DialogCallback {
		public void onDialogClosed(DialogFragment dialog);
	}

	private BalanceSetListener balanceSetListener;
	private BalanceListener balanceListener;
	private DialogResultListener resultListener;
	private DialogCallback closedCallback;

	public void setBalanceListener(BalanceSetListener listener) {
		balanceSetListener = listener;
	}

	public void setListener(BalanceListener listener) {
		balanceListener = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof DialogResultListener) {
			resultListener = (DialogResultListener) activity;
		}
		if (activity instanceof DialogCallback) {
			closedCallback = (DialogCallback) activity;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		final EditText input = new EditText(getActivity());
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setText(prefs.getString("beginbalance", ""));
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.pref_cross_begin_balance)
			.setView(input)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// An empty field means no balance, stored as "0" like the settings screen does.
					String text = input.getText().toString().trim();
					long balance = text.length() == 0 ? 0 : Long.parseLong(text);
					prefs.edit().putString("beginbalance", Long.toString(balance)).commit();
					if (balanceSetListener != null) {
						balanceSetListener.onBalanceSet(balance);
					}
					if (balanceListener != null) {
						balanceListener.onBeginBalanceChanged(balance);
					}
				}
			})
			.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (resultListener != null) {
			resultListener.onDialogResult(this);
		}
		if (closedCallback != null) {
			closedCallback.onDialogClosed(this);
		}
	}
}
