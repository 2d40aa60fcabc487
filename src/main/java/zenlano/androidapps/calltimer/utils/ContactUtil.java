package zenlano.androidapps.calltimer.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import zenlano.androidapps.calltimer.Config;

import java.util.Collection;

public class ContactUtil {
	/**
	 * Context for fetching contacts
	 */
	private static Context context = null;
	/**
	 * Unused.
	 */
	private static boolean mIsNewDB = true;
	
	public static void setContext(Context ctx) {
	    context = ctx;
	}
	
	public static void markAsFavorite(long contactID) {
	    changeFavoriteState(contactID, true);
	}  
	
	public static void unMarkFavorite(long contactID) {
	    changeFavoriteState(contactID, false);
	}
	
	/**
	 * Does nothing when no context has been set, so callers get no error if setContext was skipped
	 * or the context was already dropped.
	 */
	private static void changeFavoriteState(long contactID, boolean state){
		
		if (context != null) {
			Log.d("CallTimer", "ContactID: " + contactID);
			
		    String idArray[] = {String.valueOf(contactID)};
		    ContentValues updateValues = new ContentValues();
		
		    updateValues.put(ContactsContract.Contacts.STARRED,state);
		
		    context.getContentResolver().update(
		            ContactsContract.Contacts.CONTENT_URI,
		            updateValues,
		            ContactsContract.Contacts._ID + " = ?",
		            idArray);
		}
	}
	
	public static void clearFavorite(Collection <Long> contact_ids) {
		// Each id is cleared one at a time with its own update call; a null collection throws
		// here.
		if (!contact_ids.isEmpty()) {
			for(Long ids : contact_ids) {
				changeFavoriteState(ids, false);
			}
		}
	}
	
	/**
	 * This function returns the ContentValues item with column ContactsContract.Contacts._ID contacing corresponding ID 
	 * to display name from Database
	 * */
	public static ContentValues getContactValues(long rowid) {
		// On a miss the values still carry all three keys, with _ID set to -1 and empty strings,
		// so callers can test _ID instead of checking for missing keys.
		ContentValues cv = new ContentValues();
		
		String[] projection = { ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.LOOKUP_KEY};
		// The id is a long concatenated into the selection, so no quoting is needed.
		String selection = ContactsContract.Contacts._ID + " = "
				+ rowid;
		
		//TODO: Here we should have filtering by 0 or not null in displayname and phone numbers;	    
		//TODO: Add largest phone number support
		Cursor people = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, projection, selection, null, null);

		
		if (people.moveToFirst()) {
			int dispColumn = people
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			int keyColumn = people
					.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);

			String displayName = people.getString(dispColumn);
			String lookupKey = people.getString(keyColumn);
			
			cv.put(ContactsContract.Contacts._ID, rowid);
    		cv.put(ContactsContract.Contacts.DISPLAY_NAME, displayName);
    		cv.put("lookupkey", lookupKey);
		    
		    if (Config.LOGGING) Log.d("CallTimer", "Contact name for mark is: " + cv);

			// The cursor is closed only on the found path; the not-found path leaves it open.
			people.close();
		} else {
			Log.w("CallTimer", "Phone number is not in contact list");
			
			cv.put(ContactsContract.Contacts._ID, (long)-1);
    		cv.put(ContactsContract.Contacts.DISPLAY_NAME,"");
    		cv.put("lookupkey","");
			
		}
		return cv;
	}
	
	
	public static String getDisplayName(long rowid) {
		String contactName = "";
		
		String[] projection = { ContactsContract.Contacts.DISPLAY_NAME};
		String selection = ContactsContract.Contacts._ID + " = "
				+ rowid;
		
		//TODO: Here we should have filtering by 0 or not null in displayname and phone numbers;	    
		//TODO: Add largest phone number support
		Cursor people = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, projection, selection, null, null);

		//Drop the stored context once it has been used
		context = null;
		
		if (people.moveToFirst()) {
			int dispColumn = people
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			
			contactName = people.getString(dispColumn);
			
		    if (Config.LOGGING) Log.d("CallTimer", "Contact name for mark is: " + contactName);

			people.close();
		} else {
			Log.w("CallTimer", "Phone number is not in contact list");			
		}
		return contactName;
	}
	
	/**
	 * Looks up a phone number and returns its contact _ID and lookup key; on null, empty or
	 * unknown numbers _ID is -1 and lookupkey is empty.
	 */
	public static ContentValues getContactIDandKey(String number) {
		//TODO: Change it to number comparing without non valuable characters
		
		 ContentValues cv = new ContentValues();
		
		 if ((number == null) || number.equals("")) {
				cv.put(ContactsContract.Contacts._ID, (long) -1);
	    		cv.put("lookupkey", "");
			   Log.e("CallTimer", "Phone number string can't be null or empty in function isGrouped");
		   } else { 
				Uri contactUri = Uri.withAppendedPath(
						ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(number));
				
			    if (Config.LOGGING) Log.d("CallTimer", "Contact URI: " + contactUri.toString());

				// Search the user's contacts database for the phone number and
				// get the name and database ID
				
				String[] projection = { ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY};
				// Uses the stored context once and then clears it, so setContext must be called
				// before every lookup.
				Cursor people = context.getContentResolver().query(
						contactUri, projection, null, null, null);
				
				//Drop the stored context once it has been used
			    context = null;

				// A null cursor and an empty result are treated the same way, as a number not in
				// the contacts.
				if ((people != null) && (people.getCount() > 0)) {
					people.moveToFirst();
					
		    		long id = people.getLong(people.getColumnIndex(ContactsContract.Contacts._ID));
		    		String lookupkey = people.getString(people.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
		    		
		    		cv.put(ContactsContract.Contacts._ID, id);
		    		cv.put("lookupkey", lookupkey);
				    
				    if (Config.LOGGING) Log.d("CallTimer", "Contact name for mark is: " + people.getString(people
				    		.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)) + " ROW ID: "
				    		+ people.getString(people.getColumnIndex(ContactsContract.Contacts._ID))
				    		+ " Lookupkey: " + cv.getAsString("lookupkey"));

					people.close();
				} else {
					Log.w("CallTimer", "Phone number is not in contact list");
					cv.put(ContactsContract.Contacts._ID, (long) -1);
		    		cv.put("lookupkey", "");
					
				}
		    }
		return cv;
	}
	/**
	 * This function returns the contact ID contacing corresponding number to ID from Database
	 * */
	public static long getContactID(String number) {
		//TODO: Change it to number comparing without non valuable characters
		
		long rowid = -1;
		
		if ((number == null) || number.equals("")) {
			   Log.e("CallTimer", "Phone number string can't be null or empty in function isGrouped");
		   } else { 
				Uri contactUri = Uri.withAppendedPath(
						ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(number));
				
			    if (Config.LOGGING) Log.d("CallTimer", "Contact URI: " + contactUri.toString());

				// Search the user's contacts database for the phone number and
				// get the name and database ID
				
				String[] projection = { ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts._ID};
				Cursor people = context.getContentResolver().query(
						contactUri, projection, null, null, null);
				
				//Drop the stored context once it has been used
			    context = null;

				if (people != null) {
					if (people.getCount() > 0) {
						
						people.moveToFirst();
						
						rowid = people.getLong(people.getColumnIndex(ContactsContract.Contacts._ID));
					    
					    if (Config.LOGGING) Log.d("CallTimer", "Contact name for mark is: " + people.getString(people
					    		.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
					    
					} else {
						rowid = -1;
					}
					people.close();
				}else {
					Log.w("CallTimer", "Phone number is not in contact list");
					rowid = -1;
				}
		    }
		return rowid;
	}
	
	/**
	 * Returns null, not an empty string, when the number is empty or has no match, which differs
	 * from getDisplayName.
	 */
	public static String getContactName(String number) {
		
		String displayName = null;
		
		if ((number == null) || number.equals("")) {
			   Log.e("CallTimer", "Phone number string can't be null or empty");
		   } else { 
				Uri contactUri = Uri.withAppendedPath(
						ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(number));
				
			    if (Config.LOGGING) Log.d("CallTimer", "Contact URI: " + contactUri.toString());

				// Search the user's contacts database for the phone number and
				// get the name and database ID
				
				String[] projection = { ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts._ID};
				Cursor people = context.getContentResolver().query(
						contactUri, projection, null, null, null);
				
				//Drop the stored context once it has been used
			    context = null;

				if (people != null) {
					if (people.getCount() > 0) {
						
						people.moveToFirst();
					    
						displayName = people.getString(people
					    		.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						
					    if (Config.LOGGING) Log.d("CallTimer", "Contact name is: " + displayName);
					    
					}						
					// Closed even when the result is empty, since the cursor itself was not null.
					people.close();
				}else {
					Log.w("CallTimer", "Phone number is not in contact list");						
				}
		    }
		return displayName;
	}
	
}
