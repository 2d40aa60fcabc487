package zenlano.androidapps.calltimer.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import zenlano.androidapps.calltimer.Config;

public class MostDialTable {
	// Database creation sql statements
	// The table has six columns: _id, lookupkey, display_name, type, number, dial_count
	private static final String CREATE_TABLE_MOST_DIAL	= "create table most_dial ("
		+ "_id integer primary key autoincrement, "
		+ "lookupkey text not null, "
		+ "display_name text not null, "
		+ "type integer, "
		+ "number text not null, "
		+ "dial_count integer"
		+ ");";
	
	// Method to create table
	public static void onCreate(SQLiteDatabase database) {
		if (Config.LOGGING) Log.d("CallTimer", "SQL string is: " + CREATE_TABLE_MOST_DIAL);
		database.execSQL(CREATE_TABLE_MOST_DIAL);
	}

	// Method to update database
	public static void onUpdate(
			SQLiteDatabase database,
			int oldVersion,
			int newVersion) {
		// Logs only; the table's schema is not changed between versions.
		Log.w("CallTimer",
				"Update dtabase from version " + oldVersion
				+ " to version " + newVersion);
	}
	
}
