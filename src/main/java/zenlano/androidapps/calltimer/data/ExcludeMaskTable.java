/*
 * Creates the exclude_mask table, with an autoincrement _id and one wild_char text column. A SQL
 * error is passed to the caller, which during an upgrade rolls back the whole transaction.
 */
package zenlano.androidapps.calltimer.data;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import zenlano.androidapps.calltimer.DebugFlags;

public class ExcludeMaskTable {
	public static void createTable(SQLiteDatabase db) throws SQLException{
		String newSQLString = "create table exclude_mask (_id integer primary key autoincrement, wild_char text" + " );";
		if (DebugFlags.enabled ) Log.d("CallTimer", "SQL string is: " + newSQLString);
		try{
			db.execSQL(newSQLString);
		} catch(SQLException e){
			throw e;
		}
	}
}
