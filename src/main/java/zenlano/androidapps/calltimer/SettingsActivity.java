package zenlano.androidapps.calltimer;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;

import zenlano.androidapps.calltimer.utils.BeginBalanceDialog;
import zenlano.androidapps.calltimer.utils.OldIgnoreOptDl;

/**
 * The launcher screen. It hosts PrefsFragment and opens the sub-screens that settings.xml names
 * with android:fragment (CrossCallSettings, SpecificSettings) in its place, with Back returning to
 * the settings.
 */
public class SettingsActivity extends Activity implements
		PreferenceFragment.OnPreferenceStartFragmentCallback,
		OldIgnoreOptDl.OnLockAppListener,
		BeginBalanceDialog.DialogResultListener {

	private static final String SETTINGS_TAG = "settings";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new PrefsFragment(), SETTINGS_TAG)
					.commit();
		}
	}

	@Override
	public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
		Fragment screen = Fragment.instantiate(this, pref.getFragment(), pref.getExtras());
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, screen)
				.addToBackStack(pref.getKey())
				.commit();
		return true;
	}

	/**
	 * OK on the generic battery advice: ask the system to let the app skip battery optimisation.
	 */
	@Override
	public void onLockAppRequested() {
		Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
				Uri.parse("package:" + getPackageName()));
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The begin balance dialog opened from the settings has closed: the usage summary shows the
	 * balance that is now stored.
	 */
	@Override
	public void onDialogResult(DialogFragment dialog) {
		Fragment settings = getFragmentManager().findFragmentByTag(SETTINGS_TAG);
		if (settings instanceof PrefsFragment && settings.isAdded()) {
			((PrefsFragment) settings).reloadBeginBalance();
		}
	}
}
