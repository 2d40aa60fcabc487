/*
 * Opens the app's SQLite database under a fixed name and version; the framework calls onCreate on
 * first use and onUpgrade when the stored version is lower. Creation builds four tables through
 * their table classes. Each upgrade path runs its steps inside one transaction. The kept Context
 * is passed on to the table classes that need it while upgrading.
 */
package zenlano.androidapps.calltimer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import zenlano.androidapps.calltimer.Config;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION 	= 3;						// Database version
	public static final String DATABASE_NAME 	= "applicationdata";		// Database name
	
	/**
	 * Kept only so onUpgrade can hand it to the SpecificContactTable and SpecificExcludeTable
	 * update methods.
	 */
	private Context mContext = null;										
	
	public DatabaseHelper(Context context) {	// Constructor
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {   // Create new database
		if (Config.LOGGING) Log.d("CallTimer", "Create database version " + DATABASE_VERSION);
		SpecificContactTable.onCreate(database);
		IncludePrefixTable.onCreate(database);
		SpecificExcludeTable.onCreate(database);
		ExcludePrefixTable.onCreate(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only two paths are handled: 1→3 creates both exclude tables and then updates the contact
		// table, while 2→3 updates the contact and specific-exclude tables. Any other version pair
		// leaves the schema untouched.
		if ((oldVersion == 1) && (newVersion == 3)) {
			if (Config.LOGGING) Log.d("CallTimer", "Database updated from " + oldVersion + " to " + newVersion);
			
			// Begin transaction
			db.beginTransaction();
			try {
				ExcludePrefixTable.onCreate(db);
				SpecificExcludeTable.onCreate(db);
				SpecificContactTable.onUpdate(db, oldVersion, newVersion, mContext);
				// Marks every step as one unit. If a step throws, this line is skipped,
				// endTransaction rolls back all steps, and the method returns without rethrowing.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		} else if ((oldVersion == 2) && (newVersion == 3)) {
			if (Config.LOGGING) Log.d("CallTimer", "Update database from version 2 to version 3");
			db.beginTransaction();
			try {
				SpecificContactTable.onUpdate(db, oldVersion, newVersion, mContext);
				SpecificExcludeTable.onUpdate(db, oldVersion, newVersion, mContext);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}
	

}
