package zenlano.androidapps.calltimer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;

/*************************************************************
 * 
 * This class is used for manage exclude mask table.
 * Fundamental function includes three main part:
 * 1). Two functions insert().
 * 2). Two function delete() and function deleteAll().
 * 3). Check if one wild char is exist in database. ( function isExist() )  
 * 
 * 
 *************************************************************/
public class ExcludePrefix extends CrudBase{
	public ExcludePrefix(Context applicationContext) {
		super(applicationContext);
	}
	//---insert a mask into the database---
	@Override
	public long insert(ContentValues values) {
		return db.insert(ExcludePrefixTable.TABLE_EXCLUDE_PREFIX, 
				null, values);
	} 
	
	public long insert(String wildChar) {
		ContentValues tmpValue = new ContentValues();
		tmpValue.put(ExcludePrefixTable.COLUMN_WILD_CHAR, wildChar);
		return insert(tmpValue);
	}
	//---deletes a particular mask---
	@Override
	public boolean delete(long id) 
	{
		String [] whereArgs = {String.valueOf(id)};
		return db.delete(ExcludePrefixTable.TABLE_EXCLUDE_PREFIX, 
				ExcludePrefixTable.COLUMN_ID + " = ? ", whereArgs) > 0;
	}
	
	//---get all rows from table
	@Override
	public Cursor getAll()
	{
		return db.rawQuery("SELECT * FROM " + ExcludePrefixTable.TABLE_EXCLUDE_PREFIX, null);
	}
	
	/**
	 * Returns every stored mask in table order; an empty table gives an empty list, never null.
	 */
	public Collection<String> getAllWC() {
		Collection<String> excluded = new ArrayList<String>();
		Cursor data = db.rawQuery("SELECT " + ExcludePrefixTable.COLUMN_WILD_CHAR + 
				" FROM " + ExcludePrefixTable.TABLE_EXCLUDE_PREFIX, null);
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
		// The where clause "1" matches every row, so delete() reports how many rows were removed.
		return db.delete(ExcludePrefixTable.TABLE_EXCLUDE_PREFIX, 
				"1", null) > 0;
	}
	
	
	public boolean isExist(String wildChar) {
		boolean returnResult = false;
		String [] selectionArg = new String[1];
		
		selectionArg[0] = wildChar;
		
		String sql = "SELECT COUNT(" + ExcludePrefixTable.COLUMN_ID + ") FROM " 
				+ ExcludePrefixTable.TABLE_EXCLUDE_PREFIX 
				+ " WHERE " + 
				ExcludePrefixTable.COLUMN_WILD_CHAR + " = ?";
		
		Cursor c = db.rawQuery(sql, selectionArg);
		// COUNT always returns one row, so the check is whether that count is above zero.
		if (c.moveToFirst() && (c.getInt(0) > 0)) {
			returnResult = true;
		}
		
		c.close();
		return returnResult;
	}


	/**
	 * Builds "_id IN  (1,2,3)" by appending each id with a comma and then cutting the last
	 * character.
	 */
	public boolean delete(Collection<Long> _ids) {
		String conditionString = "";
		if(!_ids.isEmpty())
		{
			conditionString = "_id IN  (";
			for(Long currentId:_ids)
			{
				conditionString = conditionString.concat(currentId.toString() + ",");
			}
		}
		else
		{
			// With no ids there is nothing to delete, so no query is run.
			return false;
		}
		conditionString = conditionString.substring(0,conditionString.length()-1);
		conditionString = conditionString.concat(")");
		
		return db.delete(ExcludePrefixTable.TABLE_EXCLUDE_PREFIX, 
				conditionString, null) > 0;
		
	}
}
