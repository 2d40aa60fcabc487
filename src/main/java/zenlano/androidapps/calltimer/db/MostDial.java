/*
 * Keeps a dial count per contact in the most_dial table and reads back the most-dialled rows. Call
 * open() before any query and close() afterwards. getLookUpKey resolves a phone number through the
 * Contacts provider and caches the contact's name, number and type in fields. Any later row
 * creation, direct or through update, copies those cached values. update raises dial_count for a
 * known lookup key, or inserts a new row with a count of 1.
 */
package zenlano.androidapps.calltimer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import zenlano.androidapps.calltimer.Config;

public class MostDial {
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private Context context;
	/**
	 * Filled only by a successful getLookUpKey and read only when a new row is created. Until then
	 * they hold null, or 0 for the type.
	 */
	private String mDisplayName, mPhoneNumber;
	private int mContactType;
	
	public MostDial(Context context) {
		this.context = context;
	}
	
	/**
	 * Each call builds a new helper. getWritableDatabase may run the helper's onCreate or
	 * onUpgrade first.
	 */
	public MostDial open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
		return this;
	}
	
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * This function insert a new contact to database
	 * @param lookupKey contact lookup key
	 * @return row id of the new contact, or -1 on error
	 */
	public long insert(String lookupKey) {
		// -1 matches what SQLiteDatabase.insert returns on failure, so callers check a single
		// sentinel for both empty input and insert errors.
		long result = -1;
		if (TextUtils.isEmpty(lookupKey)) {
			Log.e("CallTimer", "lookupkey can't be null or empty, " +
					"please check function input parameter");
		} else {
			ContentValues newInserted = 
					createContentValue(lookupKey, 1L, true);
			// most_dial declares display_name and number as not null, so this insert returns -1 if
			// the cached fields were never filled by getLookUpKey.
			result = db.insert(
					"most_dial", 
					null,
					newInserted);
		}
		
		return result;
	}
	
	public long update(String lookupKey) {
		long result = -1;
		Cursor returnCursor;
		if (TextUtils.isEmpty(lookupKey)) {
			Log.e("CallTimer", "lookupkey can't be null or empty, " +
					"please check function input parameter");
		} else {
			String [] tmpColumns = {
				"_id",
				"lookupkey",
				"dial_count"
			};
			
			String whereCaluse = "lookupkey = ?";
			returnCursor = db.query("most_dial", 
					tmpColumns, 
					whereCaluse, 
					new String[] {lookupKey}, 
					null, 
					null, 
					null);
			
			
			// Example: a row with dial_count 4 is rewritten with 5, and its _id is returned. With
			// no matching row, insert runs with a count of 1.
			if (returnCursor != null) {
				if (returnCursor.getCount() > 0) {
					returnCursor.moveToFirst();
					long insertId = returnCursor.getLong(returnCursor.getColumnIndex("_id"));
					long nCallTimes = returnCursor.getLong(returnCursor.getColumnIndex("dial_count"));
					ContentValues updateValue;
					nCallTimes++;
					result = insertId;
					String whereString = "_id = " + insertId;
					if (Config.LOGGING) 
						Log.d("CallTimer", "Where string: " + whereString);
					updateValue = 
							createContentValue(lookupKey, nCallTimes, false);
					// bCreate is false here, so only lookupkey and dial_count are written; the
					// stored name, type and number keep their values.
					db.update("most_dial", 
							updateValue, 
							whereString, 
							null);
				} else {
					if (Config.LOGGING) Log.d("CallTimer", "Insert new contact to most_dial");
					result = insert(lookupKey);
				}
				returnCursor.close();
			} else {
				Log.e("CallTimer", "Some error occurs when query database");
				result = -1;
			}
		}
		
		return result;
	}
	
	public Cursor getMostDialContact(int nIndex) {
		// Builds a DISTINCT query of all columns, ordered by dial_count from highest to lowest.
		// nIndex is the row limit, not a position: 5 gives "... ORDER BY dial_count DESC LIMIT 5".
		// The caller closes the returned Cursor.
		String tmpSql = SQLiteQueryBuilder.buildQueryString(true, 
				"most_dial", 
				null,
				null,
				null,
				null,
				"dial_count DESC", 
				""+nIndex);
		if (Config.LOGGING) Log.d("CallTimer", "SQL string: " + tmpSql);
		return db.rawQuery(tmpSql, null);
	}
	
	public String getLookUpKey(String phoneNumber) {
		String lookupKey = null;
		if (TextUtils.isEmpty(phoneNumber)) {
			Log.e("CallTimer", "Phone number string can't be null or empty in function isGrouped");
		} else {
			Uri contactUri;
			contactUri = 
					Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			if (Config.LOGGING) Log.d("CallTimer", "Contact URI: " + contactUri.toString());
			String [] tmpProjection = {
					ContactsContract.PhoneLookup.DISPLAY_NAME,
					ContactsContract.PhoneLookup.LOOKUP_KEY,
					ContactsContract.PhoneLookup.TYPE,
					ContactsContract.PhoneLookup.NUMBER
			};
			// PhoneLookup matches the number against contacts. Only the first returned row is
			// used.
			Cursor c = context.getContentResolver().query(contactUri, tmpProjection, null, null, null);
			if ((c != null) && c.getCount() > 0) {
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
				mDisplayName = c.getString(columnIndex);
				lookupKey = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
				mPhoneNumber = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.NUMBER));
				mContactType = c.getInt(c.getColumnIndex(ContactsContract.PhoneLookup.TYPE));
				if (Config.LOGGING) Log.d("CallTimer", "Contact name is: " + c.getString(columnIndex));
				c.close();
			} else {
				Log.w("CallTimer", "Phone number is not in contact list");
			}
		}
		
		return lookupKey;
	}
	
	/**
	 * With bCreate true, the cached contact details are added for a new row. With false, only the
	 * key and count are set, as an update needs.
	 */
	private ContentValues 
	createContentValue(String lookupKey, long nCallFrequency, 
			boolean bCreate) {
		ContentValues tmpValue = new ContentValues();
		tmpValue.put("lookupkey", lookupKey);
		tmpValue.put("dial_count", nCallFrequency);
		if (bCreate) {
			tmpValue.put("display_name", mDisplayName);
			tmpValue.put("type", mContactType);
			tmpValue.put("number", mPhoneNumber);
		}
		
		return tmpValue;
	}

}
