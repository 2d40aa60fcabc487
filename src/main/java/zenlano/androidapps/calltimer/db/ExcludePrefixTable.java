/*
 * Holds the exclude_mask table name, its column names and its create statement. The database
 * helper calls the static onCreate and onUpdate hooks.
 */
package zenlano.androidapps.calltimer.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import zenlano.androidapps.calltimer.Config;

public class ExcludePrefixTable {
	public static final String TABLE_EXCLUDE_PREFIX 	= "exclude_mask";	// Table name
	public static final String COLUMN_ID 				= "_id";
	public static final String COLUMN_WILD_CHAR 		= "wild_char";
	
	// Database creation sql statements
	private static final String CREATE_TABLE_EXCLUDE_MASK	= "create table " + TABLE_EXCLUDE_PREFIX + " ("
		+ COLUMN_ID 	+ " integer primary key autoincrement, "
		+ COLUMN_WILD_CHAR 	+ " text "
		+ ");";
	
	// onCreate method to create table
	public static void onCreate(SQLiteDatabase database) 
		throws SQLException
	{
		if (Config.LOGGING) Log.d("CallTimer", "SQL string is: " + CREATE_TABLE_EXCLUDE_MASK);
		try {
			// The statement has no IF NOT EXISTS, so running it on a database that already has the
			// table throws. The catch rethrows the same SQLException to the caller's transaction.
			database.execSQL(CREATE_TABLE_EXCLUDE_MASK);
		} catch (SQLException e) {
			throw e;
		}
	}
	
	// onUpdate method.
	// Current is a empty method
	public static void onUpdate(
			SQLiteDatabase database,
			int oldVersion,
			int newVersion) 
	{
		// Only logs a warning; the schema is not changed.
		Log.w("CallTimer",
				"Update dtabase from version " + oldVersion
				+ " to version " + newVersion);
	}
}
