/*
 * Creates and migrates the app's SQLite database at schema version 3. A new install builds all
 * four tables. An upgrade is handled only for 1→3 and 2→3, and each runs inside one transaction
 * that an exception from a table class rolls back.
 */
package zenlano.androidapps.calltimer.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import zenlano.androidapps.calltimer.DebugFlags;

//Helper class that extends SQLiteOpenHelper class and manages creating of new tables and upgrades.
public class DatabaseOpenHelper extends SQLiteOpenHelper{
	private Context context = null;
	
	public DatabaseOpenHelper(Context context){
		// Raising this version number is what makes the platform call onUpgrade on an existing
		// database.
		super(context, "applicationdata", null, 3);
		this.context = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		if (DebugFlags.enabled ) Log.d("CallTimer", "Create database version 3");
		SpecificContactTable.createTable(db);
		IncludeMaskTable.createTable(db);
		SpecificExcludeTable.createTable(db);
		ExcludeMaskTable.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 databases get both exclude tables created fresh, with lookupkey already in
		// their schema. So only specific_contact needs the column added and filled.
		if(oldVersion == 1 && newVersion == 3){
			if (DebugFlags.enabled ) Log.d("CallTimer", "Database updated from " + oldVersion + " to " + newVersion);
			
			db.beginTransaction();
			try{
				ExcludeMaskTable.createTable(db);
				SpecificExcludeTable.createTable(db);
				SpecificContactTable.upgrade(db, oldVersion, newVersion, context);
				db.setTransactionSuccessful();
			} catch(Exception e){
				e.printStackTrace();
			} finally{
					db.endTransaction();
			}
		} else if(oldVersion == 2 && newVersion == 3){
			if (DebugFlags.enabled ) Log.d("CallTimer", "Update database from version " + 2 + " to version " + 3);
			
			db.beginTransaction();
			try{
				SpecificContactTable.upgrade(db, oldVersion, newVersion, context);
				SpecificExcludeTable.upgrade(db, oldVersion, newVersion, context);
				db.setTransactionSuccessful();
			} catch(Exception e){
				e.printStackTrace();
			} finally{
					db.endTransaction();
			}
		}
	}
}
