package zenlano.androidapps.calltimer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import zenlano.androidapps.calltimer.Config;

import java.util.Collection;

public class SpecificContact {
	public static final String TABLE_SPECIFIC_CONTACT 	= "specific_contact";	// Table name
	public static final String COLUMN_ID 				= "_id";	// _id
	public static final String COLUMN_DISPLAY_NAME 		= "display_name";	// Display name
	public static final String COLUMN_LOOKUP_KEY		= "lookupkey";
	// Member variables
	private DatabaseHelper dbHelper;		// Database helper
	private SQLiteDatabase db;				// Database
	private Context context;
	
	// Constructor
	public SpecificContact(Context context) {
		this.context = context;
	}
	
	//---opens the database---
	public SpecificContact open() throws SQLException 
	{
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
		return this;
	}
	//---closes the database---
	public void close() 
	{
		dbHelper.close();
	}
	//---insert a contact into the database---
	public long insert(long id, String _displayName) 
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_ID, id);
		initialValues.put(COLUMN_DISPLAY_NAME, _displayName);
		return db.insert(TABLE_SPECIFIC_CONTACT, null, initialValues);
	} 
	
	/**
	 * On a table without lookupkey the key is dropped, so the insert matches the old layout.
	 */
	public long insertNew(ContentValues contactValues) {
		if (!isFieldExistNew()) {
			contactValues.remove(COLUMN_LOOKUP_KEY);
		}
		
		return db.insert(TABLE_SPECIFIC_CONTACT, null, contactValues);
	}
	
	//---deletes a particular contact---
	public boolean delete(long id) 
	{
		String [] whereArgs = {String.valueOf(id)};
		return db.delete(TABLE_SPECIFIC_CONTACT, 
				COLUMN_ID + " = ? ", whereArgs) > 0;
	}
	//---deletes all contacts
	public boolean deleteAll() 
	{
		// The where clause "1" matches every row.
		return db.delete(TABLE_SPECIFIC_CONTACT, 
				"1", null) > 0;
	}
	
	public boolean delete(Collection<Long> _ids) {
		String conditionString = "";
		if(!_ids.isEmpty())
		{
			// Builds "_id IN  (7,9)" by appending each id with a comma and cutting the last
			// character.
			conditionString = "_id IN  (";
			for(Long currentId:_ids)
			{
				conditionString = conditionString.concat(currentId.toString() + ",");
			}
		}
		else
		{
			conditionString = "_id IN  (,";
		}
		// With no ids, cutting the last character removes the ",", giving "_id IN  ()", which
		// matches no row.
		conditionString = conditionString.substring(0,conditionString.length()-1);
		conditionString = conditionString.concat(")");
		
		return db.delete(TABLE_SPECIFIC_CONTACT, 
				conditionString, null) > 0;
	}

	public boolean isExist(long id) {
		boolean returnResult = false;
		String [] selectionArg = new String[1];
		
		selectionArg[0] = String.valueOf(id);
		
		String sql = "SELECT COUNT(" + COLUMN_ID + ") FROM " 
				+ TABLE_SPECIFIC_CONTACT 
				+ " WHERE " + 
				COLUMN_ID + " = ?";
		
		Cursor c = db.rawQuery(sql, selectionArg);
		if (c.moveToFirst() && (c.getInt(0) > 0)) {
			returnResult = true;
		}
		
		c.close();
		return returnResult;
	}
	
	/**
	 * Matches by lookup key on the new layout and by _id on the old one, so values must carry the
	 * right field.
	 */
	public boolean isExistNew(ContentValues values) {
		boolean returnResult = false;
		String [] selectionArg = new String[1];
		String sql;
		if (isFieldExistNew()) {
			sql = "SELECT COUNT(" + COLUMN_ID + ") FROM " 
			+ TABLE_SPECIFIC_CONTACT 
			+ " WHERE " + 
			COLUMN_LOOKUP_KEY + " = ?";
			
			selectionArg[0] = values.getAsString(COLUMN_LOOKUP_KEY);
		} else {
			sql = "SELECT COUNT(" + COLUMN_ID + ") FROM " 
					+ TABLE_SPECIFIC_CONTACT 
					+ " WHERE " + 
					COLUMN_ID + " = ?";
			selectionArg[0] = String.valueOf(values.getAsLong(COLUMN_ID));
		}
		
		if (Config.LOGGING) Log.d("CallTimer", "SQL string: " + sql + "\n" 
				+ values.get(COLUMN_LOOKUP_KEY));
		Cursor c = db.rawQuery(sql, selectionArg);
		if (c.moveToFirst() && (c.getInt(0) > 0)) {
			returnResult = true;
		}
		c.close();
		return returnResult;
	}
	
	/** 
	 * There are two version of table specific_contact. The old version has two columns: _id, display_name
	 * The new version has three columns: lookupkey, _id, display_name
	 * 
	 * isFieldExistNew() checks if the table specific_contact contains column lookupkey
	 * by reading the columns of a one-row query.
	 * @return true if column lookupkey exists
	 */
	private boolean isFieldExistNew() {
		boolean result = false;
		try {
			// The column list of the result is known even if the table has no rows, so an empty
			// table still gives a correct answer.
			String sql = "SELECT * FROM specific_contact LIMIT 0,1"; // read at most one row
			// This cursor is never closed.
			Cursor cur = db.rawQuery(sql, null);
			int columnIndex = cur.getColumnIndex(COLUMN_LOOKUP_KEY);
			if (columnIndex != -1) {
				if (Config.LOGGING) Log.d("CallTimer", "There is column LOOK_UP_KEY. " +
						"Using new DB.");
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			
		}
		return result;
	}
	
	/**
	 * Reads the column names from the table schema instead of querying rows.
	 */
	private boolean isFieldExist() {
		boolean result = false;
		Cursor c = db.rawQuery("PRAGMA  table_info(specific_contact)", null);
		int nameColumnIndex = c.getColumnIndex("name");
		while (c.moveToNext()) {
			String tmpColumn = c.getString(nameColumnIndex);
			if (tmpColumn.equals("lookupkey")) {
				result = true;
				break; 
			}
		}
		
		if (!result) {
			if (Config.LOGGING) 
				Log.d("CallTimer", "There is NO column LOOK_UP_KEY. Using old DB.");
		}
		return result;
	}
	
	//---get all contacts in list
	public Cursor getAllInList()
	{
		return db.rawQuery("SELECT " + COLUMN_ID + " , " + COLUMN_DISPLAY_NAME + " FROM " + TABLE_SPECIFIC_CONTACT, null);
	}
	
	public Cursor getAllInList(String tmpSql)
	{
		return db.rawQuery(tmpSql, null);
	}
}
