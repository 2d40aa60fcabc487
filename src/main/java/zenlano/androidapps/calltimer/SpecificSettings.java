/*
 * Settings screen for specific contacts, built from R.xml.specific_contacts with its defaults
 * filled in. On Android 10 and later it listens to the default preferences only while resumed.
 * Checking "speccontactwchar" asks the system for the call-redirection role. When that request
 * returns, a cancel unchecks the box, and in either case the overlay permission screen opens if
 * overlays are not yet allowed.
 */
package zenlano.androidapps.calltimer;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

public class SpecificSettings extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With readAgain false, defaults are written only once, so later user choices are not
        // overwritten.
        PreferenceManager.setDefaultValues(getActivity().getApplicationContext(), R.xml.specific_contacts, false);
        addPreferencesFromResource(R.xml.specific_contacts);

        // The incoming-call filters read this switch from "fastsavedprefs", so it is copied there.
        findPreference(FeatureKeys.specificIncomingKey).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                getActivity().getSharedPreferences("fastsavedprefs", Context.MODE_PRIVATE).edit()
                        .putBoolean(FeatureKeys.specificIncomingKey, (Boolean) newValue).apply();
                return true;
            }
        });
    }

    /**
     * Asks only when the role exists on the device and is not already held; otherwise it just
     * logs. The answer comes back through onActivityResult with requestCode.
     */
    public void requestCallRedirectRole(int requestCode) {
        RoleManager roleManager = null;
        try {
            roleManager = (RoleManager) getActivity().getSystemService(getActivity().ROLE_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (roleManager != null) {
            if (roleManager.isRoleAvailable(RoleManager.ROLE_CALL_REDIRECTION) && !roleManager.isRoleHeld(RoleManager.ROLE_CALL_REDIRECTION)) {
                Intent intent = null;
                try {
                    intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_REDIRECTION);
                    startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("CallTimer", "===Call Redirect not available or not held");
            }
        }
    }

    private void requestOverlayPermission() {
        try {
            if (!Settings.canDrawOverlays(getActivity().getApplicationContext())) {
                // The package URI opens the overlay settings page for this app directly.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:zenlano.androidapps.calltimer"));
                getContext().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // RoleManager needs API level 29, so the role flow is skipped on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Preference specPref = findPreference(key);
            if (specPref == null) return;

            if ("speccontactwchar".equals(key)) {
                if (((CheckBoxPreference) specPref).isChecked()) {
                    // 1113 must match the check in onActivityResult.
                    requestCallRedirectRole(1113);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Registered here and unregistered in onPause, so changes are watched only while the
            // screen is in front.
            PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1113) {
            Log.i("CallTimer", "===Result code: " + resultCode);
            // Unchecking cannot start another request, because a request is made only when the box
            // is checked.
            if (resultCode == Activity.RESULT_CANCELED) {
                try {
                    ((CheckBoxPreference) findPreference("speccontactwchar")).setChecked(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs whatever the result code is, so the overlay screen can open even when the role
            // was refused.
            requestOverlayPermission();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
