/*
 * Reads and writes wild-char masks in the include_mask table through the db handle inherited from
 * CrudBase. It also has one read of the exclude_mask table. The string insert wraps its value and
 * passes it to the ContentValues overload. Rows can be deleted by one id, by a list of ids, or all
 * at once. Reads return either a raw Cursor or the wild_char values collected into a list.
 */
package zenlano.androidapps.calltimer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;

public class IncludePrefix extends CrudBase {
	public IncludePrefix(Context context) {
		super(context);
	}
	
	//---insert a mask into the database---
	@Override
	public long insert(ContentValues values) {
		// Returns the new row id, or -1 if SQLite rejects the insert.
		return db.insert(IncludePrefixTable.TABLE_INCLUDE_PREFIX, 
				null, values);
	} 
	
	public long insert(String wildChar) {
		ContentValues tmpValue = new ContentValues();
		tmpValue.put(IncludePrefixTable.COLUMN_WILD_CHAR, wildChar);
		return insert(tmpValue);
	}
	//---deletes a particular mask---
	@Override
	public boolean delete(long id) 
	{
		String [] whereArgs = {String.valueOf(id)};
		return db.delete(IncludePrefixTable.TABLE_INCLUDE_PREFIX, 
				IncludePrefixTable.COLUMN_ID + " = ? ", whereArgs) > 0;
	}
	
	//---get all rows from table
	@Override
	public Cursor getAll()
	{
		// The returned Cursor stays open; the caller must close it.
		return db.rawQuery("SELECT * FROM " + IncludePrefixTable.TABLE_INCLUDE_PREFIX, null);
	}
	
	public Collection<String> getAllWC() {
		Collection<String> included = new ArrayList<String>();
		Cursor data = db.rawQuery("SELECT " + IncludePrefixTable.COLUMN_WILD_CHAR + " FROM " + IncludePrefixTable.TABLE_INCLUDE_PREFIX, null);
		// On an empty table moveToFirst is false, so an empty list is returned.
		if (data.moveToFirst()) {
			do {
				included.add(data.getString(0));
			} while (data.moveToNext());
		}
		
		data.close();
		return included;
	}
	
	/**
	 * Reads exclude_mask, not include_mask, and gives the same values as ExcludePrefix.getAllWC.
	 */
	public Collection<String> getAllWCExcluded() {
		Collection<String> excluded = new ArrayList<String>();
		Cursor data = db.rawQuery("SELECT " + ExcludePrefixTable.COLUMN_WILD_CHAR + " FROM " + ExcludePrefixTable.TABLE_EXCLUDE_PREFIX, null);
		if (data.moveToFirst()) {
			do {
				excluded.add(data.getString(0));
			} while (data.moveToNext());
		}
		
		data.close();
		return excluded;
	}
	
	//---deletes all masks
	public boolean deleteAll() 
	{
		// The clause "1" matches every row and makes delete report how many rows were removed, so
		// the result is true only if the table had rows.
		return db.delete(IncludePrefixTable.TABLE_INCLUDE_PREFIX, 
				"1", null) > 0;
	}
	
	
	public boolean isExist(String wildChar) {
		boolean returnResult = false;
		String [] selectionArg = new String[1];
		
		selectionArg[0] = wildChar;
		
		// COUNT always yields exactly one row. The wild char is bound as an argument and matched
		// exactly.
		String sql = "SELECT COUNT(" + IncludePrefixTable.COLUMN_ID + ") FROM " 
				+ IncludePrefixTable.TABLE_INCLUDE_PREFIX 
				+ " WHERE " + 
				IncludePrefixTable.COLUMN_WILD_CHAR + " = ?";
		
		Cursor c = db.rawQuery(sql, selectionArg);
		if (c.moveToFirst() && (c.getInt(0) > 0)) {
			returnResult = true;
		}
		
		c.close();
		return returnResult;
	}


	public boolean delete(Collection<Long> _ids) {
		String conditionString = "";
		if(!_ids.isEmpty())
		{
			// For ids {4, 7} the loop builds "_id IN  (4,7,". The lines after it cut the trailing
			// comma and close the bracket, giving "_id IN  (4,7)".
			conditionString = "_id IN  (";
			for(Long currentId:_ids)
			{
				conditionString = conditionString.concat(currentId.toString() + ",");
			}
		}
		else
		{
			// With no ids there is nothing to delete, and an empty list would not be valid SQL.
			return false;
		}
		conditionString = conditionString.substring(0,conditionString.length()-1);
		conditionString = conditionString.concat(")");
		
		return db.delete(IncludePrefixTable.TABLE_INCLUDE_PREFIX, 
				conditionString, null) > 0;
		
	}
}
