/*
 * Runs the app's settings screen. It inflates the preference XML and keeps each summary and
 * checkbox in step with stored values. It turns preference changes into side effects: enabling or
 * disabling receiver components, updating the AdsManager and CallStateHolder singletons, and
 * asking for runtime permissions and the call-redirection role. onResume reloads cached values and
 * registers the fragment as a SharedPreferences listener, and onPause unregisters it, so
 * onSharedPreferenceChanged only runs between the two. Permission and role requests chain through
 * request codes, with each result handler starting the next step. Two AsyncTasks do slow work off
 * the main thread: collecting logcat for a debug email, and finding or creating a contacts group
 * whose id is saved.
 */
package zenlano.androidapps.calltimer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.mopub.common.ClientMetadata;

import zenlano.androidapps.calltimer.ads.AdsManager;
import zenlano.androidapps.calltimer.ads.MonitorStateReceiver;
import zenlano.androidapps.calltimer.intermod.CallStateHolder;
import zenlano.androidapps.calltimer.utils.BeginBalanceDialog;
import zenlano.androidapps.calltimer.utils.ChannelNotificationContext;
import zenlano.androidapps.calltimer.utils.DebugInfoCollector;
import zenlano.androidapps.calltimer.utils.IgnoreOptDl;
import zenlano.androidapps.calltimer.utils.InfoDialog;
import zenlano.androidapps.calltimer.utils.OldIgnoreOptDl;
import zenlano.androidapps.calltimer.utils.OpenSettingsReceiver;
import zenlano.androidapps.calltimer.utils.PermissionUtils;
import zenlano.androidapps.calltimer.utils.PrivacyDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Also acts as its own change listener on the default preferences; registration happens in
 * onResume and onPause rather than in onCreate.
 */
public class PrefsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Order matters: updateSummary picks its handling by index into this array, so index 1 is
	 * redial_setting, 3 and 4 are minutes and seconds, 7 precisemode, 9 notificationinterval, 10
	 * startstop, 11 notificationwhen and 12 excludegroup; inserting a key shifts every later case.
	 */
	private static String[] preferenceKeys = 
		{"autohangup",
		"redial_setting",
		"periodicnotification",
		"minutes",
		"seconds",
		"incomingcall",
		"secondsimcall",
		"precisemode",
		"notification_type",		
		"notificationinterval",
		"startstop",
		"notificationwhen",
		"excludegroup"
		};
	
	/**
	 * Application context taken in onCreate and cleared in onDestroy; click handlers, permission
	 * checks and component names all use it.
	 */
	private Context context = null;
    /**
     * Creation timestamp, used only to log how long inflating the settings took when debug logging
     * is on.
     */
    long startTimeMillis = 0;
    private SharedPreferences defaultPrefs = null;
    /**
     * Private preferences file for values kept outside the settings XML, such as the used millis
     * and the firstapprun marker.
     */
    private SharedPreferences fastPrefs = null;
    private boolean widgetEnabled = false;
    /**
     * Snapshot of the firstapprun marker taken once in onCreate. scheduleDailyAlarm writes the
     * marker as true but does not update this field, so within the first fragment instance the
     * battery dialogs can still appear, while later instances skip both the alarm and those
     * dialogs.
     */
    private boolean firstAppRun = false;
    /**
     * Used call time in milliseconds from fastPrefs, re-read on each resume and shown by
     * updateCallSummary.
     */
    private long crossUsedMillis = 0;
    /**
     * Starting balance in minutes, parsed from a string preference; updateCallSummary multiplies
     * it by 60000 to compare it with crossUsedMillis.
     */
    private long beginBalance = 0;
    /**
     * When true, updateCallSummary prints the raw stored numbers instead of minutes : seconds.
     */
    private boolean crossRound = false;
    Preference shareSmsPref = null;
    Preference countSummaryPref = null;
    Preference preciseModePref = null;
    Preference sendDebugPref = null;
    Preference backupPref = null;
    Preference privacyPolicyPref = null;
    /**
     * Looks up the same precisemode key as preciseModePref; onActivityResult unchecks it when
     * request code 2 comes back without RESULT_OK.
     */
    Preference preciseModePrefAlt = null;
    /**
     * Current incoming-call choice; applyStartStop copies it into the backup key before forcing
     * the live key off.
     */
    private boolean incomingCallEnabled;
    /**
     * Choice to restore when the timer starts again; read from INCOMING_CALL_BACKUP, falling back
     * to the live value when no backup has been stored yet.
     */
    private boolean incomingCallDefault;
    /**
     * Set just before this fragment itself changes the incoming-call key, so the change callback
     * that follows skips the next applyIncomingCall once instead of treating it as a user toggle.
     */
    private boolean suppressIncomingSync = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		startTimeMillis = System.currentTimeMillis();
		super.onCreate(savedInstanceState);		
		
		context = getActivity().getApplicationContext();
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        widgetEnabled = defaultPrefs.getBoolean("widget_is_enable",false);
        
        incomingCallEnabled = defaultPrefs.getBoolean(FeatureKeys.INCOMING_CALL, false);
        incomingCallDefault = defaultPrefs.getBoolean(FeatureKeys.INCOMING_CALL_BACKUP, incomingCallEnabled);
        
		fastPrefs = getActivity().getSharedPreferences("fastsavedprefs",Context.MODE_PRIVATE);
		widgetEnabled = defaultPrefs.getBoolean("widget_is_enable",false);
        
        // parseLong throws NumberFormatException if the stored string is not a whole number; the
        // default "0" leaves beginBalance at zero, which updateCallSummary treats as no balance.
        beginBalance = Long.parseLong(defaultPrefs.getString("beginbalance","0"));
        crossRound = defaultPrefs.getBoolean("crossround",false);
        crossUsedMillis = fastPrefs.getLong("crossused",0);
        firstAppRun = fastPrefs.getBoolean("firstapprun", false);
        
        boolean debugEnabled = defaultPrefs.getBoolean("enabledebug",false);
        // Pushes the stored debug flag into CallStateHolder before the screen is built;
        // DebugFlags.enabled itself is only set further down.
        CallStateHolder.getInstance().setDebugEnabled(debugEnabled);
        
        // With readAgain false the XML defaults are written only the first time, so later launches
        // keep user edits. Running it before inflating means the widgets load with those defaults
        // already stored.
        PreferenceManager
				.setDefaultValues(context, R.xml.settings, false);
		addPreferencesFromResource(R.xml.settings);
		
		if (DebugFlags.enabled)		{
			Log.d("CallTimer","===onCreate was called, Creating resource time: " + (System.currentTimeMillis() - startTimeMillis));
		}
		
		preciseModePref = findPreference("precisemode");
		countSummaryPref = findPreference("countsummary");
		shareSmsPref = findPreference(FeatureKeys.SHARE_APP);
		
		sendDebugPref = findPreference("senddebug");
		privacyPolicyPref = findPreference("privacypolicy");

		preciseModePrefAlt = findPreference("precisemode");
		
		sendDebugPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The task takes its Context as a varargs parameter; buildDebugInfo reads
				// params[0].
				Context [] params = {context};
				new DebugInfoEmailTask().execute(params);
				return true;
			}

			
        });
		
		shareSmsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
                // Opens the SMS handler with a prefilled body holding the app's store link;
                // NEW_TASK lets the intent start outside the current task.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.setData(Uri.parse("sms:"));
                smsIntent.putExtra("sms_body",new StringBuilder().append("https://play.google.com/store/apps/details?id=zenlano.androidapps.calltimer").toString());
                smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(smsIntent);
                return true;
			};
			
        });
		countSummaryPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The click listener runs after the checkbox has toggled, so isChecked is the new
				// state; the balance dialog appears only when enabling and no beginbalance has
				// ever been stored.
				CheckBoxPreference pref = (CheckBoxPreference)preference;
				if (pref.isChecked() && (!defaultPrefs.contains("beginbalance"))) {
					showBeginBalanceDialog();
				}
				
				return true;
			}
			
        });
		
		privacyPolicyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				showPrivacyPolicy();
				return true;
			}
			
        });
		// Only ever switches debug logging on; an unchecked setting leaves DebugFlags.enabled as
		// it already was.
		if (debugEnabled) DebugFlags.enabled=true;

		// Called on every creation, but it returns at once after the firstapprun marker has been
		// read as true.
		scheduleDailyAlarm();

		// Runtime permissions exist from API 23; below that, install-time grants apply and the
		// request chain is skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPhonePermissions();
		}
	}
	
	/**
	 * Builds a heads-up notification that asks the user to allow overlays and reopen the app.
	 * Tapping it brings SettingsActivity forward through CLEAR_TOP, and its Ok action broadcasts
	 * to OpenSettingsReceiver.
	 */
	private void showPermissionNotification() {
		Intent itt = new Intent(context, SettingsActivity.class);
		itt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent onClick = PendingIntent.getActivity(context, 0, itt, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		ChannelNotificationContext ctx = new ChannelNotificationContext(context);
		StringBuilder builder = new StringBuilder();
				builder.append(getText(R.string.notif_first_please));
				builder.append(" ");
				builder.append(getText(R.string.request_allow_draw));
				builder.append(getText(R.string.notif_then_reopen));
		Notification.Builder notifBuild = ctx.buildHeadsUpNotification("Permission need", builder.toString());
		notifBuild.setContentIntent(onClick);
		// BigTextStyle lets the whole joined message show when expanded, instead of one truncated
		// line.
		Notification.BigTextStyle style = new Notification.BigTextStyle();
		style.bigText(builder.toString());
		notifBuild.setStyle(style);
		Intent target = new Intent(context, OpenSettingsReceiver.class);
		PendingIntent targetReceiver = PendingIntent.getBroadcast(context, 0, target, PendingIntent.FLAG_IMMUTABLE);
		notifBuild.addAction(android.R.drawable.btn_default,"Ok",targetReceiver);
		ctx.notify(5,notifBuild);
	}

	/**
	 * Turns off the incomingcall preference when ClientMetadata reports the country code JP; a
	 * thrown exception or a null code leaves the preference enabled.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		String countryIso = null;
		try {
			countryIso = ClientMetadata.getInstance(context).getIsoCountryCode();
		}catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (countryIso == null) return;
		if (!"JP".equalsIgnoreCase(countryIso)) return;
		android.preference.Preference target = findPreference("incomingcall");
		if (target != null) {
			Log.i("CallTimer","===Disable limit incoming call");
			target.setEnabled(false);
		}
	}

	/**
	 * Does nothing when the app can already draw overlays. Otherwise it posts the reminder
	 * notification and then opens the system overlay screen for this package. Any failure, such as
	 * a detached fragment, is only printed.
	 */
	private void requestOverlayPermission() {
		try {
			Context acontext = getActivity().getApplicationContext();
			if (!Settings.canDrawOverlays(acontext)) {
				showPermissionNotification();
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				intent.setData(Uri.parse("package:zenlano.androidapps.calltimer"));
				getContext().startActivity(intent);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows an InfoDialog titled with the app name; onSharedPreferenceChanged calls it on API 28
	 * when a redial mode other than none is picked.
	 */
	private void showRedialUnsupported() {
		InfoDialog newFragment = new InfoDialog();
		Bundle args = new Bundle();
		CharSequence dialogtitle = getActivity().getText(R.string.app_name);
		String title = dialogtitle.toString();
		args.putString("dialogtitle", title);
		args.putString("dialogmessage",(String)getContext().getText(R.string.info_redial_not_support));
		newFragment.setArguments(args);
		FragmentManager manager = getFragmentManager();
		newFragment.show(manager, "Call Timer");
	}
	/**
	 * Same dialog arguments as showRedialUnsupported, but uses the PrivacyDialog subclass with the
	 * privacy_content text.
	 */
	private void showPrivacyPolicy() {
		InfoDialog newFragment = new PrivacyDialog();
		Bundle args = new Bundle();
		CharSequence dialogtitle = getActivity().getText(R.string.app_name);
		String title = dialogtitle.toString();
		args.putString("dialogtitle", title);
		String backupWarning = getActivity().getText(R.string.privacy_content).toString();
		args.putString("dialogmessage",backupWarning);
		newFragment.setArguments(args);
		FragmentManager manager = getFragmentManager();
		newFragment.show(manager, "Call Timer");
	}
	
	/**
	 * Offers OldIgnoreOptDl when the app is not exempt from battery optimisation. It is the
	 * fallback wherever the call-redirection role cannot be requested, and it also follows an
	 * accepted role request with code 1200. Returns at once when firstAppRun was already true at
	 * onCreate.
	 */
	private void showOldBatteryDialog() {
		Log.i("CallTimer","===May be first run");
		if (firstAppRun) return;
		PowerManager pMgr = null;
		try {
			pMgr = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		} catch(Exception e) {
			e.printStackTrace();
		}
		if (pMgr == null) return;
		try {
			boolean ignoringOptimization = pMgr.isIgnoringBatteryOptimizations(getContext().getPackageName());
			if(!ignoringOptimization) {
				DialogFragment dialog = new OldIgnoreOptDl();
				try {
					dialog.show(getFragmentManager(), "Call Timer Ignore opt");
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Same check as showOldBatteryDialog but shows IgnoreOptDl; reached only when the role request
	 * with code 1200 is cancelled.
	 */
	private void showBatteryDialog() {
		if (firstAppRun) return;
		PowerManager pMgr = null;
		try {
			pMgr = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		} catch(Exception e) {
			e.printStackTrace();
		}
		if (pMgr == null) return;
		try {
			boolean ignoringOptimization = pMgr.isIgnoringBatteryOptimizations(getContext().getPackageName());
			if(!ignoringOptimization) {
				DialogFragment dialog = new IgnoreOptDl();
				try {
					dialog.show(getFragmentManager(), "Call Timer Ignore opt");
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Registers an inexact daily RTC_WAKEUP alarm that broadcasts to TotalUpdateReceiver, then
	 * stores firstapprun so later creations skip it. FLAG_UPDATE_CURRENT with the same request
	 * code and target reuses one PendingIntent, so a repeat registration would replace the alarm
	 * rather than add a second one.
	 */
	private void scheduleDailyAlarm() {
		if (firstAppRun) return;

		Intent intentAlarm = new Intent(context, TotalUpdateReceiver.class);
		intentAlarm.putExtra(TotalUpdateReceiver.totalUpdateAction,TotalUpdateReceiver.totalUpdateAction);
		PendingIntent updateIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager manager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);

		// Daily repeat, starting at the beginning of the current hour count
		long current = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		// Subtracts the current hour and minute, which moves the calendar back to hour 0 and
		// minute 0 of today while keeping seconds and milliseconds; at 14:37:20 the start becomes
		// 00:00:20 today.
		calendar.add(Calendar.HOUR, 0 - calendar.get(Calendar.HOUR_OF_DAY));
		calendar.add(Calendar.MINUTE, 0 - calendar.get(Calendar.MINUTE));
		Date date = new Date();
		date.setTime(current);
		// The first log shows when registration happened; the second reuses the same Date to show
		// the computed start.
		try {
			Log.i("CallTimer","===Register alarm at: " + date.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
		date.setTime(calendar.getTimeInMillis());
		try {
			Log.i("CallTimer", "===Time of alarm  at: " + date.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
		try {
			manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, updateIntent);
		}catch (Exception e) {
			e.printStackTrace();
		}
		// commit writes synchronously, so the marker is stored before onCreate continues.
		SharedPreferences.Editor editor = fastPrefs.edit();
		editor.putBoolean("firstapprun",true);
		editor.commit();
	}


	
	/**
	 * Called from onResume before the change listener is registered, so the setText and setChecked
	 * writes made here do not reach onSharedPreferenceChanged.
	 */
	private void refreshPreferenceSummaries() {
		
		// Indexes with no case in updateSummary are simply skipped.
		for (int i = 0; i < preferenceKeys.length; i++) {			
			updateSummary(i);
		}
	}
	
	/**
	 * Sets one preference's summary or check state from stored values, chosen by its index in
	 * preferenceKeys. The casts assume the XML types match: a ListPreference for 1,
	 * EditTextPreference for 3, 4, 9 and 11, and CheckBoxPreference for 7, 10 and 12.
	 */
	private void updateSummary(int whichPref) {
		Preference pref;
		String key;
		key = preferenceKeys[whichPref];
		pref = findPreference(key);
		
		switch (whichPref) {
		case 1: {
			ListPreference listPref = (ListPreference) pref;
			// getEntry gives the human-readable label for the stored value, or null when the value
			// matches no entry.
			listPref.setSummary(listPref.getEntry());
			break;
		}
		case 3: {
			EditTextPreference editTextPrefAlt = (EditTextPreference) pref;
			if (editTextPrefAlt.getText() != null) {
				// An emptied number field is rewritten to "0" before it becomes the summary, so
				// the summary never shows blank; a null text is left alone.
				if (editTextPrefAlt.getText().equalsIgnoreCase("")) {
				    editTextPrefAlt.setText("0");
				}
			    editTextPrefAlt.setSummary(editTextPrefAlt.getText());
			}
			
			break;
		}
		case 4: {
			EditTextPreference editTextPrefAlt = (EditTextPreference) pref;
			if (editTextPrefAlt.getText() != null) {
				if (editTextPrefAlt.getText().equalsIgnoreCase("")) {
				    editTextPrefAlt.setText("0");
				}
			    editTextPrefAlt.setSummary(editTextPrefAlt.getText());
			}
			break;
		}
		case 9: {
			EditTextPreference editTextPrefAlt = (EditTextPreference) pref;
			if (editTextPrefAlt.getText() != null) {
				if (editTextPrefAlt.getText().equalsIgnoreCase("")) {
		            editTextPrefAlt.setText("0");
				}
		        editTextPrefAlt.setSummary(editTextPrefAlt.getText());
			}
			break;
		}
		case 11: {
			EditTextPreference editTextPrefAlt = (EditTextPreference) pref;
			if (editTextPrefAlt.getText() != null) {
				if (editTextPrefAlt.getText().equalsIgnoreCase("")) {
				    editTextPrefAlt.setText("0");
				}
			    editTextPrefAlt.setSummary(editTextPrefAlt.getText());
			}
			break;
		}
		case 7: {
			// Re-reads the stored flag so the box matches values written by other code, using
			// false when unset.
			boolean isStarted = defaultPrefs.getBoolean("precisemode",false);
			CheckBoxPreference checkBoxPref = (CheckBoxPreference) pref;
            checkBoxPref.setChecked(isStarted);
			break;
		}
		case 10: {
			// Unlike the other boxes, startstop counts as checked when the key is absent.
			boolean isStarted = defaultPrefs.getBoolean(key,true);
			CheckBoxPreference checkBoxPref = (CheckBoxPreference) pref;
            checkBoxPref.setChecked(isStarted);
			break;
		}
		case 12: {
			// Shows checked only when GroupIdLoader has stored a positive group id; 0, which is
			// stored on failure or when unchecking, shows unchecked.
			long groupId = defaultPrefs.getLong("excludedGroupId", 0);
			if (groupId > 0) {
				((CheckBoxPreference) pref).setChecked(true);
			} else {
				((CheckBoxPreference) pref).setChecked(false);
			}
		}
	}
		}

	@Override
	public void onPause() {
		super.onPause();
		if (DebugFlags.enabled) {
			Log.d("CallTimer","OnPause was called");
		}

		// Paired with the registration in onResume, so no change callbacks arrive while the screen
		// is paused.
		defaultPrefs.unregisterOnSharedPreferenceChangeListener(this);
	}
	@Override
	public void onResume() {
		long startTime = System.currentTimeMillis();
		super.onResume();
		// Re-reads the cached values on every resume so the summaries below use current data.
		widgetEnabled = defaultPrefs.getBoolean("widget_is_enable",false);
        crossRound = defaultPrefs.getBoolean("crossround",false);
        beginBalance = Long.parseLong(defaultPrefs.getString("beginbalance","0"));
        crossUsedMillis = fastPrefs.getLong("crossused",0);
		refreshPreferenceSummaries();
		
        // The countsummary preference is cast to a CheckBoxPreference; when it is unchecked, its
        // summary is cleared.
        if (((CheckBoxPreference)(countSummaryPref)).isChecked()) {
        	updateCallSummary();
        } else {
        	countSummaryPref.setSummary(null);
        }

		// Resynchronises the incoming-call box with storage, which applyStartStop may have
		// changed. This runs before registration, so the write does not reach applyIncomingCall.
		CheckBoxPreference execPref = (CheckBoxPreference)findPreference("incomingcall");
		execPref.setChecked(defaultPrefs.getBoolean("incomingcall",false));

		// Registered last, after all the refresh writes above.
		defaultPrefs.registerOnSharedPreferenceChangeListener(this);

	}

	/**
	 * Asks for the call-redirection role, and requestCode tells onActivityResult what started the
	 * request. Below API 29, without a RoleManager, or when the role is not available, it falls
	 * back to showOldBatteryDialog. If the role is already held, codes 1111 and 1112 go straight
	 * on to the overlay permission, and any other code ends here.
	 */
	@TargetApi(Build.VERSION_CODES.Q)
	public void requestCallRedirectRole(int requestCode) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			showOldBatteryDialog();
			return;
		}

		RoleManager roleMgr = null;

		try {
			roleMgr = (RoleManager) getActivity().getSystemService(Context.ROLE_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (roleMgr == null) {
			showOldBatteryDialog();
			return;
		}

		if (!roleMgr.isRoleAvailable(RoleManager.ROLE_CALL_REDIRECTION)) {
			Log.e("CallTimer", "===Call Redirect not available");
			showOldBatteryDialog();
			return;
		}

		if (!roleMgr.isRoleHeld(RoleManager.ROLE_CALL_REDIRECTION)) {
			Log.i("CallTimer", "===Call redirect not held yet");
			try {
				// The outcome returns through onActivityResult with the same code.
				startActivityForResult(roleMgr.createRequestRoleIntent(RoleManager.ROLE_CALL_REDIRECTION), requestCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			if (requestCode == 1111 || requestCode == 1112) {
				requestOverlayPermission();
				return;
			}
		}
	}

	/**
	 * First link of the permission chain: returns at once when CALL_PHONE is held; otherwise it
	 * asks for phone permissions with code 5, and onRequestPermissionsResult carries on.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestPhonePermissions() {
		if (PermissionUtils.hasCallPhonePermission(context)) return;

		requestPermissions(new String[]{Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE},5);

	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.i("CallTimer", "===onRequestPermissionResult");
		if (requestCode == 5 && !PermissionUtils.hasContactsPermission(context)) {
			requestPermissions(new String[]{Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS}, 4);
		}
		if (requestCode == 4 && !PermissionUtils.hasStoragePermission(context)) {
			requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
		}
		if (requestCode == 3) {
			// ANSWER_PHONE_CALLS exists from API 26, so older releases go straight to the role
			// request, which itself falls back to the battery dialog below API 29.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (!PermissionUtils.hasAnswerCallsPermission(context)) {
					requestPermissions(new String[]{Manifest.permission.ANSWER_PHONE_CALLS}, 6);
				}
			} else {
				requestCallRedirectRole(1200);
			}
		}
		if (requestCode == 6) {
			requestCallRedirectRole(1200);
		}

	}
	/**
	 * Re-reads beginbalance and redraws the count summary, even when the countsummary box is
	 * unchecked.
	 */
	public void reloadBeginBalance() {
		beginBalance = Long.parseLong(defaultPrefs.getString("beginbalance","0"));
		updateCallSummary();
	}

	/**
	 * Formats used time from crossUsedMillis as minutes : seconds, and adds a second line with the
	 * remaining time when a non-zero beginbalance is stored. Example: 125000 ms used gives seconds
	 * 5 and minutes (125000 - 5000) / 60000 = 2, shown as 2 : 5. With a balance of 10 minutes,
	 * 600000 - 125000 = 475000 ms left gives 7 : 55. Seconds are not zero-padded.
	 */
	private void updateCallSummary() {

		long time = (crossUsedMillis);
		long seconds = (time / 1000) % 60;
		long minutes = ((time) - (seconds * 1000)) / (60 * 1000);

		String timeused = getText(R.string.notification_used_time) + " "
				+ String.valueOf(minutes) + " : "
				+ String.valueOf(seconds);
		// In round mode the stored number is printed as is, without the minute conversion.
		if (crossRound) {
			timeused = getText(R.string.notification_used_time) + " "
					+ String.valueOf(crossUsedMillis);
		}
		
		if (defaultPrefs.contains("beginbalance") && (beginBalance!=0)) {
			// If usage exceeds the balance, both parts come out negative, because Java division
			// and remainder keep the sign; 30 seconds over gives 0 : -30.
			seconds = (((beginBalance * 60 * 1000) - crossUsedMillis) / (1000)) % 60;
			minutes = ((beginBalance*60*1000) - crossUsedMillis) / (60 * 1000);
			
			String timeleft = getText(R.string.pref_cross_balance) + " "
					+ String.valueOf(minutes) + " : "
					+ String.valueOf(seconds);
			if (crossRound) {
				timeleft = getText(R.string.pref_cross_balance) + " "
						+ String.valueOf(beginBalance - crossUsedMillis);
			}
            timeused = timeused + "\n" + timeleft;
		}
		
        countSummaryPref.setSummary(timeused);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Dispatches on the changed key. Keys without a branch of their own fall into the last
		// branch, which only tidies EditTextPreference summaries.
		Preference pref = findPreference(key);
		Log.d("CallTimer","onSharedPreferenceChanged, key: " + key);
		if (key.equals("startstop")) {
			applyStartStop((CheckBoxPreference)pref);
		} else if (key.equals("countsummary")) {
			// This local shadows the field of the same name; both refer to the countsummary
			// preference.
			CheckBoxPreference countSummaryPref = (CheckBoxPreference)pref;
			if (countSummaryPref.isChecked()) {
				updateCallSummary();
			} else {
				pref.setSummary("");
			}
			
		} else if (key.equals("incomingcall")) {
			applyIncomingCall((CheckBoxPreference)pref);
		} else if (key.equals("notification_type") || key.equals("redial_setting")) {
			ListPreference listPref = (ListPreference) pref;
		    listPref.setSummary(listPref.getEntry());
		    if (key.equals("redial_setting")) {
				// On API 28 any redial choice other than none is refused: the info dialog is shown
				// and the value reset. setValue fires this callback again, which then sees none
				// and stops.
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
					if (!"none".equals(listPref.getValue())) {
						try {
							showRedialUnsupported();
						} catch (Exception e) {
							e.printStackTrace();
						}
						listPref.setValue("none");
					}
				} else {
					// From API 29 a redial choice needs the call-redirection role; cancelling that
					// request makes onActivityResult reset the list to none.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						if (!"none".equals(listPref.getValue())) {
							Log.i("CallTimer", "===OK REDIAL");
							requestCallRedirectRole(1111);
						}
					}
				}
		    }
		    
		} else if (key.equals("excludegroup")) {
			// Checking starts a background lookup whose id lands in excludedGroupId; unchecking
			// stores 0, which updateSummary reads as unchecked.
			if (((CheckBoxPreference) pref).isChecked()) {
				String groupname = getString(R.string.group_call_timer_excluded);
	            new GroupIdLoader().execute(groupname);

	        } else {
				SharedPreferences.Editor editor = defaultPrefs.edit();
				editor.putLong("excludedGroupId", 0);
				editor.commit();
			}
		} else if (key.equals("excludenumbernew")) {
			// Only checking asks for the role; cancelling that request makes onActivityResult
			// uncheck the box again.
			if (((CheckBoxPreference) pref).isChecked()) {
				requestCallRedirectRole(1112);
			}
            
		} else if (key.equals("precisemode")) {
			applyPreciseMode((CheckBoxPreference)pref);
		} else if (key.equals("enabledebug")) {
			// Keeps the static flag and CallStateHolder in step with the box in both directions,
			// unlike onCreate, which only switches it on.
			if (((CheckBoxPreference)pref).isChecked()) {
				DebugFlags.enabled = true;
			} else {
				DebugFlags.enabled = false;
			}

			CallStateHolder.getInstance().setDebugEnabled(DebugFlags.enabled);
		} else {
			// An emptied field is rewritten to 0; that setText fires this callback once more, this
			// time with the new value.
			if (pref instanceof EditTextPreference) {
				EditTextPreference editTextPref = (EditTextPreference) pref;
				if (editTextPref.getText() != null) {
					if (editTextPref.getText().equalsIgnoreCase("")) {
			            editTextPref.setText("0");
					}
			        editTextPref.setSummary(editTextPref.getText());
				}
				
			}
			
		}
	}

	/**
	 * Switches the timer on or off. It updates both singletons, enables or disables OutEventGen,
	 * and ties the incoming-call feature to the timer. Stopping saves the current incoming choice
	 * into INCOMING_CALL_BACKUP and forces the live key off; starting turns incoming back on only
	 * if the saved choice was true. Example: with incoming on, a stop sets the backup true and the
	 * live key false, and the next start sets it true again. A widget refresh is broadcast when
	 * the widget is enabled.
	 */
	private void applyStartStop(CheckBoxPreference pref) {
		if (pref == null) return;
		boolean isStarted = pref.isChecked();
		AdsManager.getInstance().setTimerEnabled(isStarted);
        CallStateHolder.getInstance().setTimerEnabled(isStarted);
        ComponentName cn = new ComponentName(context,OutEventGen.class);
        ComponentName co = new ComponentName(context,IncomingReceiver.class);
        ComponentName cq = new ComponentName(context, MonitorStateReceiver.class);
        
        try {
        	if (isStarted) {
        		getActivity().getPackageManager().setComponentEnabledSetting(cn
        				,PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        		        ,PackageManager.DONT_KILL_APP);

        		if (incomingCallDefault) {
					// Raised only when the stored key is false now, that is, when the write below
					// changes it and a callback follows. An unchanged value triggers no callback,
					// and a flag left raised would swallow the next real toggle.
					suppressIncomingSync = !defaultPrefs.getBoolean(FeatureKeys.INCOMING_CALL, false);
        			getActivity().getPackageManager().setComponentEnabledSetting(co
        					,PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        					,PackageManager.DONT_KILL_APP);
        			// With incoming calls handled, MonitorStateReceiver is disabled in the same
        			// step.
        			getActivity().getPackageManager().setComponentEnabledSetting(cq
        					,PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        					,PackageManager.DONT_KILL_APP);
					SharedPreferences.Editor editor = defaultPrefs.edit();
        			incomingCallEnabled = true;
					editor.putBoolean(FeatureKeys.INCOMING_CALL, true);
					editor.commit();
					CheckBoxPreference execPref = (CheckBoxPreference)findPreference(FeatureKeys.INCOMING_CALL);
					if (execPref != null) {
						execPref.setChecked(true);
					}
        			AdsManager.getInstance().setIncomingEnabled(true);
                    CallStateHolder.getInstance().setIncomingEnabled(true);
        		}
        	} else {
				// Same rule as on start: raised only if the key is true now, so writing false
				// below will change it.
				suppressIncomingSync = defaultPrefs.getBoolean(FeatureKeys.INCOMING_CALL, false);
        		getActivity().getPackageManager().setComponentEnabledSetting(cn
        				,PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        		        ,PackageManager.DONT_KILL_APP);

					SharedPreferences.Editor editor = defaultPrefs.edit();
					// Saves the choice before overwriting it, so the next start can restore it.
					editor.putBoolean(FeatureKeys.INCOMING_CALL_BACKUP, incomingCallEnabled);
					incomingCallDefault = incomingCallEnabled;
					incomingCallEnabled = false;
					editor.putBoolean(FeatureKeys.INCOMING_CALL, false);
					editor.commit();
					CheckBoxPreference execPref = (CheckBoxPreference)findPreference(FeatureKeys.INCOMING_CALL);
					if (execPref != null) {
						execPref.setChecked(false);
					}
					Log.d("CallTimer","===Disabling incoming===");
					try {
						getActivity().getPackageManager().setComponentEnabledSetting(co
								,PackageManager.COMPONENT_ENABLED_STATE_DISABLED
								,PackageManager.DONT_KILL_APP);
					} catch (Exception e) {
						e.printStackTrace();
					}
					AdsManager.getInstance().setIncomingEnabled(false);
					CallStateHolder.getInstance().setIncomingEnabled(false);
        		}

        	
        } catch (Exception e) {
        	e.printStackTrace();
        }
		if (widgetEnabled) {
        	Intent intent = new Intent("zenlano.androidapps.calltimer.action.changestate");
	        // The explicit component limits the broadcast to CallTimerWidget.
	        intent.setComponent(new ComponentName(context, CallTimerWidget.class));
	        getActivity().sendBroadcast(intent);
        }
	}
	
	/**
	 * Pushes the checkbox state to both singletons; no components are enabled or disabled here.
	 */
	private void applyPreciseMode(CheckBoxPreference pref) {
		if (pref == null) return;
		AdsManager.getInstance().setPreciseMode(pref.isChecked());
        CallStateHolder.getInstance().setPreciseMode(pref.isChecked());
	}

	/**
	 * Handles a user toggle of the incoming-call box. It stores the choice as the new backup so a
	 * later stop and start restores it. Then it either enables IncomingReceiver and disables
	 * MonitorStateReceiver, or disables IncomingReceiver alone, and updates both singletons.
	 */
	private void applyIncomingCall(CheckBoxPreference pref) {
		if (pref == null) return;
		// Consumes the one-shot flag set by applyStartStop, leaving every field and component
		// untouched for that change.
		if (suppressIncomingSync) {
			suppressIncomingSync = false;
			return;
		}
		boolean isChecked = pref.isChecked();
		incomingCallEnabled = isChecked;
		SharedPreferences.Editor editor = defaultPrefs.edit();
		editor.putBoolean(FeatureKeys.INCOMING_CALL_BACKUP, isChecked);
		editor.commit();
		incomingCallDefault = isChecked;
		ComponentName co = new ComponentName(context,IncomingReceiver.class);
		ComponentName cq = new ComponentName(context,MonitorStateReceiver.class);
		try {
			if (isChecked) {
				getActivity().getPackageManager().setComponentEnabledSetting(co
						,PackageManager.COMPONENT_ENABLED_STATE_ENABLED
						,PackageManager.DONT_KILL_APP);
				getActivity().getPackageManager().setComponentEnabledSetting(cq
						,PackageManager.COMPONENT_ENABLED_STATE_DISABLED
						,PackageManager.DONT_KILL_APP);
				AdsManager.getInstance().setIncomingEnabled(true);
				CallStateHolder.getInstance().setIncomingEnabled(true);
			} else {
				getActivity().getPackageManager().setComponentEnabledSetting(co
						,PackageManager.COMPONENT_ENABLED_STATE_DISABLED
						,PackageManager.DONT_KILL_APP);
				AdsManager.getInstance().setIncomingEnabled(false);
				CallStateHolder.getInstance().setIncomingEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		defaultPrefs = null;
		shareSmsPref = null;
		context = null;
		super.onDestroy();
	}
	
	/**
	 * Collects logcat through DebugInfoCollector on a background thread, then on the main thread
	 * offers the text to an email app through a chooser.
	 */
	private final class DebugInfoEmailTask extends AsyncTask<Context, String, String> {

		@Override
		protected String doInBackground(Context... params) {
			return buildDebugInfo(params);
		}
		
		@Override
	    protected void onPostExecute(String s) {
	        sendDebugEmail(s);
	    }

		protected String buildDebugInfo(Context... params) {
			DebugInfoCollector dic = new DebugInfoCollector(params[0]);
			return dic.collectLogcat();
		}
		
		protected void sendDebugEmail(String debugInfo)
		{
			super.onPostExecute(debugInfo);
			if (DebugFlags.enabled) {
				Log.d("CallTimer","===== BEGIN OF DEBUG INFO =====\n" + debugInfo);
				Log.d("CallTimer","===== END OF DEBUG INFO =====\n");
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
    		// message/rfc822 steers the chooser toward email apps; NEW_TASK is set on the intent
    		// that gets sent.
    		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"})
    		      .putExtra(Intent.EXTRA_SUBJECT, "DEBUG INFO")
    		      .putExtra(Intent.EXTRA_TEXT, debugInfo)
    		      .setType("message/rfc822")
    		      .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    		  try {
			  startActivity(Intent.createChooser(intent, "Choose email client"));
    		  }
    		    catch (ActivityNotFoundException ex)
    		    {
    		    	// With no app able to take the intent, the error is only logged.
    		    	Log.e("CallTimer", "Error: " + ex.getMessage());
    		     
    		    }
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		Log.i("CallTimer","===Fragment onActivityResult Request code: "+ requestCode);
         	
		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				// defaultPrefs is null after onDestroy, so a result arriving then is dropped.
				if (defaultPrefs != null) {
					SharedPreferences.Editor editorLocal = defaultPrefs
							.edit();
					editorLocal.putBoolean("precisemode",true);
					editorLocal.commit();
				}
			} else {
				((CheckBoxPreference)preciseModePrefAlt).setChecked(false);
			}
		}
		if (requestCode == 1111 || requestCode == 1112 || requestCode == 1200) {
			Log.i("CallTimer", "===Result code: " + resultCode);
			if (resultCode == Activity.RESULT_CANCELED) {
				if (requestCode == 1111) {
					try {
						ListPreference listPref = (ListPreference) findPreference("redial_setting");
						listPref.setValue("none");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					if (requestCode == 1112) {
						try {
							CheckBoxPreference checkPref = (CheckBoxPreference) findPreference("excludenumbernew");
							checkPref.setChecked(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else {
						if (requestCode == 1200) {
							showBatteryDialog();
						}
					}
				}
			}
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == 1111 || requestCode == 1112) {
					requestOverlayPermission();
				} else {
					showOldBatteryDialog();
				}
			}
		}
		if (requestCode == 1201) {
			showOldBatteryDialog();
		}
		if (requestCode == 2000) {
			requestOverlayPermission();
		}

    	super.onActivityResult(requestCode,resultCode,resultData);
    }
	/**
	 * On a background thread, finds the contacts group with the given title or creates it if
	 * absent; the main thread then stores its id under excludedGroupId. Any exception while
	 * querying or inserting yields 0, which updateSummary shows as unchecked.
	 */
	private final class GroupIdLoader extends AsyncTask<String, Void, Long> {
		@Override
		protected Long doInBackground(String... params) {
			return resolveGroupId(params);
		}
		@Override
	    protected void onPostExecute(Long groupId) {
	        saveGroupId(groupId);
	    }
		
		protected Long resolveGroupId(String... params) {
			String groupname = params[0];
			Long groupId = 0L;
			try {
	        	groupId = findOrCreateGroup(groupname);
	    	} catch (Exception e){
	    		e.printStackTrace();
	    	}        	
			return groupId;
		}
		protected void saveGroupId(Long groupId) {

			// This write fires onSharedPreferenceChanged for excludedGroupId, which has no branch
			// and no matching EditTextPreference, so nothing further happens.
			SharedPreferences.Editor editor = defaultPrefs.edit();
			editor.putLong("excludedGroupId",groupId);
			editor.commit();
		}
		
		/**
		 * Matches on the exact title; when several groups share it, the first row returned wins.
		 * Needs contacts permission, which the chain started in onCreate asks for with code 4.
		 */
		private Long findOrCreateGroup(String GroupName) {
	    	Long groupId = 0L;
	    	ContentResolver resolver = getActivity().getContentResolver();
	    	String[] cols = new String[] {ContactsContract.Groups._ID};
	    	Cursor c = resolver.query(ContactsContract.Groups.CONTENT_URI, cols, ContactsContract.Groups.TITLE + " = ?", new String[] {GroupName}, null);
	    	// No match: insert a group with that title, then query the returned row URI for its
	    	// id.
	    	if (c.getCount() < 1) {
	    		ContentValues cv = new ContentValues();
	    		cv.put(ContactsContract.Groups.TITLE,GroupName);

	    		Uri group = resolver.insert(ContactsContract.Groups.CONTENT_URI,cv);
	    		c = resolver.query(group, cols, null, null, null);
	    		try {
	    		    c.moveToFirst();
	    		    groupId = c.getLong(c.getColumnIndex(ContactsContract.Groups._ID));
	    		    if (DebugFlags.enabled) {
	    		    	Log.d("CallTimer","Created Group ID is: "+groupId);
	    		    }
	    		} finally {
	    		    c.close();
	    		}
	    		
	    	} else {
	    		try {
	    		    c.moveToFirst();
	    		    groupId = c.getLong(c.getColumnIndex(ContactsContract.Groups._ID));
	    		    if (DebugFlags.enabled) {
	    		    	Log.d("CallTimer","Group ID " + groupId + " Exists");
	    		    }
	    		} finally {
	    		    c.close();
	    		}
	    	}
	    	return groupId;
	    }		
	}
	/**
	 * Shown from the countsummary click handler when no starting balance has been stored yet.
	 */
	public void showBeginBalanceDialog() {
	    DialogFragment newFragment = new BeginBalanceDialog();
	    newFragment.show(getFragmentManager(), "BeginBalanceDialog");
	}
}
