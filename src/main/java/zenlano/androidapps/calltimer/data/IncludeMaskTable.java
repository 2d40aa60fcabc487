/*
 * Creates the include_mask table, with an autoincrement _id plus one wild_char text column, when
 * DatabaseOpenHelper builds a new database.
 */
package zenlano.androidapps.calltimer.data;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import zenlano.androidapps.calltimer.DebugFlags;

public class IncludeMaskTable {
	public static void createTable(SQLiteDatabase db){
		String newSQLString = "create table include_mask (_id integer primary key autoincrement, wild_char text" + " );";
		if (DebugFlags.enabled ) Log.d("CallTimer", "SQL string is: " + newSQLString);
		
		db.execSQL(newSQLString);
	}
}
