/*
 * Resolves phone numbers and contact ids against the Android contacts provider through a static
 * context that callers install with setContext. Each number lookup clears that context right after
 * its query, so setContext must be called again before the next lookup. Otherwise the number
 * lookups return their empty result without querying. Misses come back as id -1 with empty
 * strings, or as -1 or null from the scalar lookups. A missing contacts permission makes
 * checkContactPermission post a notification that opens ContactPermissionActivity.
 */
package zenlano.androidapps.calltimer.utils;

import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.util.Log;

import zenlano.androidapps.calltimer.DebugFlags;
import zenlano.androidapps.calltimer.R;

public class ContactHelper {
	private static boolean enabled = true;
	
	/**
	 * Shared by all static methods; it is null until setContext runs, and null again after any
	 * number lookup has made its query.
	 */
	private static Context appContext = null;
	
	public static void setContext(Context c) {
		appContext = c;
	}
	
	/**
	 * On a hit the result holds _ID, DISPLAY_NAME and "lookupkey"; on a miss the same keys hold
	 * -1, "" and "". Unlike the number lookups, it neither checks permission nor clears
	 * appContext.
	 */
	public static ContentValues getContactValues(long contactID) {
		ContentValues contact = new ContentValues();
		
		String[] projection = new String[] {
				Contacts.DISPLAY_NAME,
				Contacts.LOOKUP_KEY
		};
		
		// The id is a long, so the selection is a plain numeric clause, for example "_id = 42".
		String where = ContactsContract.Contacts._ID + " = " + contactID;
		
		Cursor contactCursor = appContext.getContentResolver()
			.query(Contacts.CONTENT_URI, projection, where, null, null);
		
		if (contactCursor.moveToFirst()) {
			String name = contactCursor.getString(contactCursor.getColumnIndex(Contacts.DISPLAY_NAME));
			String lookupKey = contactCursor.getString(contactCursor.getColumnIndex(Contacts.LOOKUP_KEY));
			contact.put(Contacts._ID,  contactID);
			contact.put(Contacts.DISPLAY_NAME, name);
			contact.put("lookupkey", lookupKey);
			if (DebugFlags.enabled) Log.d("CallTimer", "Contact name for mark is: " + contact);
			contactCursor.close();
		} else {
			Log.w("CallTimer", "Phone number is not in contact list");
			contact.put(Contacts._ID, -1L);
			contact.put(Contacts.DISPLAY_NAME, "");
			contact.put("lookupkey", "");
		}
		
		return contact;
	}
	
	/**
	 * With no context installed this returns false and posts nothing. With a context but no
	 * READ_CONTACTS grant, it posts the permission notification and returns false.
	 */
	public static boolean checkContactPermission() {
		if (appContext == null) {
			return false;
		}
		
		boolean contactPermission = PermissionUtils.hasContactsPermission(appContext);

		if (!contactPermission) {
			showPermissionNotification();
		}
		
		return contactPermission;
	}
	
	/**
	 * Returns only _ID and "lookupkey" of the first PhoneLookup match. It returns -1 and "" for an
	 * empty number, a missing permission or no match.
	 */
	public static ContentValues lookupContactByNumber(String phoneNumber) {
		ContentValues contact = new ContentValues();
		if (TextUtils.isEmpty(phoneNumber)) {
			contact.put(Contacts._ID, -1L);
			contact.put("lookupkey", "");
			Log.e("CallTimer", "Phone number string can't be null or empty in function isGrouped");
			return contact;
		}
		
		// The number becomes the last path segment of the filter URI, so characters such as '+' or
		// spaces must go through Uri.encode.
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber));
		if (DebugFlags.enabled) Log.d("CallTimer", "Contact URI: " + uri.toString());
		
		String[] projections = new String[] {
				PhoneLookup.DISPLAY_NAME,
				PhoneLookup._ID,
				PhoneLookup.LOOKUP_KEY
		};
		
		if (!checkContactPermission()) {
			contact.put(Contacts._ID, -1L);
			contact.put("lookupkey", "");
			Log.e("CallTimer", "Contact permission has not been granted");
			return contact;
		}
		
		Cursor contactCursor = appContext.getContentResolver()
				.query(uri, projections, null, null, null);
		
		// release context
		appContext = null;
		
		// When several contacts share the number, only the first row is used; a null or empty
		// cursor counts as not found.
		if ( (contactCursor != null) && ( contactCursor.getCount()> 0 ) ) {
			contactCursor.moveToFirst();
			long rowId = contactCursor.getLong(contactCursor.getColumnIndex(PhoneLookup._ID));
			String lookupKey = contactCursor.getString(contactCursor.getColumnIndex(PhoneLookup.LOOKUP_KEY));
			contact.put(Contacts._ID, rowId);
			contact.put("lookupkey", lookupKey);
			if (DebugFlags.enabled) {
				Log.d("CallTimer", "Contact name for mark is: " + contactCursor.getString(contactCursor.getColumnIndex(PhoneLookup.DISPLAY_NAME)) 
						+ " ROW ID: " + contactCursor.getString(contactCursor.getColumnIndex(PhoneLookup._ID))
						+ " Lookupkey: " + contact.getAsString("lookupkey"));
			}
			contactCursor.close();
		}
		else {
			Log.w("CallTimer", "Phone number is not in contact list");
			contact.put(Contacts._ID, -1L);
			contact.put("lookupkey", "");
		}
		
		return contact;
	}
	
	/**
	 * Does the same lookup as lookupContactByNumber but returns only the first match's _ID, or -1
	 * for an empty number, a missing permission or no match.
	 */
	public static long findContactId(String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber)) {
			Log.e("CallTimer", "Phone number string can't be null or empty in function isGrouped");
			return -1;
		}
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		if (DebugFlags.enabled) Log.d("CallTimer", "Contact URI: " + uri.toString());
		
		String[] projection = new String[] {
				PhoneLookup.DISPLAY_NAME,
				PhoneLookup._ID
		};
		
		if (!checkContactPermission()) {
			Log.e("CallTimer", "Contact permission has not been granted");
			return -1;
		}
		
		Cursor contactCursor = appContext.getContentResolver()
				.query(uri, projection, null, null, null);
		
		// release context
		appContext = null;
		
		long rowId = -1;
		// A non-null cursor is closed whether or not it had rows; an empty cursor leaves rowId at
		// -1 without the warning log.
		if ( contactCursor != null ) {
			if ( contactCursor.getCount() > 0 ) {
				contactCursor.moveToFirst();
				rowId = contactCursor.getLong(contactCursor.getColumnIndex(PhoneLookup._ID));
				if (DebugFlags.enabled) {
					Log.d("CallTimer", "Contact name for mark is: " + contactCursor.getString(contactCursor.getColumnIndex(PhoneLookup.DISPLAY_NAME)));
				}
			}
			contactCursor.close();
		}
		else {
			Log.w("CallTimer", "Phone number is not in contact list");
		}
		
		return rowId;
	}

	/**
	 * Returns null for an empty number or a null or empty cursor, and "" when no context is
	 * installed or READ_CONTACTS is not granted. It checks the permission directly, so it never
	 * posts the permission notification.
	 */
	public static String findContactName(String phoneNumber) {

		if (TextUtils.isEmpty(phoneNumber)) {
			Log.e("CallTimer", "Phone number string can't be null or empty");
			return null;
		}
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		if (DebugFlags.enabled)	Log.d("CallTimer", "Contact URI: " + uri.toString());

		String[] projection = new String[] {
				PhoneLookup.DISPLAY_NAME,
				PhoneLookup._ID
		};

		// The context is released after each query, so it may be null here
		if (appContext == null) {
			return "";
		}

		if (!PermissionUtils.hasContactsPermission(appContext)) {
			return "";
		}

		Cursor contactCursor = appContext.getContentResolver()
				.query(uri, projection, null, null, null);

		// release context
		appContext = null;

		String name = null;
		if ( contactCursor != null ) {
			if ( contactCursor.getCount() > 0 ) {
				contactCursor.moveToFirst();
				name = contactCursor.getString(contactCursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
				if (DebugFlags.enabled) Log.d("CallTimer", "Contact name is: " + name);
			}
			contactCursor.close();
		}
		else {
			Log.w("CallTimer", "Phone number is not in contact list");
			name = null;
		}

		return name;
	}
	
	/**
	 * Posted under NotificationHelper.ongoingNotificationId, so it replaces, and can be replaced
	 * by, any other notification using that id. Android O and later use the heads-up channel;
	 * earlier releases get maximum priority, vibration and an ongoing flag on the builder.
	 */
	private static void showPermissionNotification() {
		NotificationManager noMan;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			ChannelNotificationContext notificationContext =
				new ChannelNotificationContext(appContext);
			Builder builder = notificationContext.buildHeadsUpNotification(
					appContext.getString(R.string.ct_permission_multiple_turn_on),
					appContext.getString(R.string.ct_permission_no_contacts));
			attachContactIntent(builder);
			notificationContext.notify(NotificationHelper.ongoingNotificationId, builder);
		} else {
			// Disable deprecated warning
			@SuppressWarnings("deprecation") Builder builder = new Builder(appContext);
			
			builder.setPriority(Notification.PRIORITY_MAX)
			.setSmallIcon(R.drawable.icon)
			.setContentTitle(appContext.getString(R.string.ct_permission_multiple_turn_on))
			.setContentText(appContext.getString(R.string.ct_permission_no_contacts))
			.setOngoing(true)
			.setVibrate(new long[]{0, 1000, 1000})
			.setDefaults(Notification.DEFAULT_VIBRATE)
			.setAutoCancel(true);
			
			attachContactIntent(builder);
			
			noMan = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			
			noMan.notify(NotificationHelper.ongoingNotificationId, builder.build());
		}
	}
	
	/**
	 * A tap and the configure action both launch ContactPermissionActivity through the same
	 * immutable PendingIntent, made with request code 0.
	 */
	private static void attachContactIntent(Builder builder) {
		Intent configIntent = new Intent(appContext, ContactPermissionActivity.class);
		PendingIntent permissionPendingIntent
			= PendingIntent.getActivity(appContext,
				0,
				configIntent, PendingIntent.FLAG_IMMUTABLE);
		
		if (builder == null)
			return;
		
		builder.setContentIntent(permissionPendingIntent);
		
		builder.addAction(android.R.drawable.ic_menu_preferences,
				appContext.getString(R.string.notification_configure), permissionPendingIntent);
	}
}
