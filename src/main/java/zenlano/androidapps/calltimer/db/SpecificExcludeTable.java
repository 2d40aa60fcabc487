/*
 * Holds the specific_exclude schema and its static create and upgrade steps; SpecificExclude
 * queries with these column names. onUpdate adds lookupkey, then fills it for each row from the
 * device contacts through ContactUtil. The fill needs the column, so the add must come first.
 */
package zenlano.androidapps.calltimer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import zenlano.androidapps.calltimer.Config;
import zenlano.androidapps.calltimer.utils.ContactUtil;

public class SpecificExcludeTable {

    // Database table
    public static final String TABLE_SPECIFIC_EXCLUDE = "specific_exclude";
    public static final String COLUMN_ID = BaseColumns._ID;
    public static final String COLUMN_DISPLAY_NAME = "display_name";
    public static final String COLUMN_LOOKUP_KEY = "lookupkey";

    // Database create statement
    private static final String CREATE_TABLE_SPECIFIC_EXCLUDE = "create table "
                                                                + TABLE_SPECIFIC_EXCLUDE + " (" + COLUMN_ID + " integer primary key, " + COLUMN_DISPLAY_NAME
                                                                + " text, " + COLUMN_LOOKUP_KEY + " text" + ");";

    // DB Alter statement
    private static final String ADD_LOOKUP_COLUMN = "alter table " + TABLE_SPECIFIC_EXCLUDE
                                                    + " add column " + COLUMN_LOOKUP_KEY + " text ;";

    /**
     * The new table already contains lookupkey. A failed create is rethrown to the caller.
     */
    public static void onCreate(SQLiteDatabase database) throws SQLException {
        if (Config.LOGGING) {
            Log.d("CallTimer", "SQL string is: " + CREATE_TABLE_SPECIFIC_EXCLUDE);
        }
        try {
            database.execSQL(CREATE_TABLE_SPECIFIC_EXCLUDE);
        }
        catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Logs even when Config.LOGGING is off. If lookupkey already exists, SQLite rejects the ALTER
     * and the exception stops the upgrade before the refill.
     */
    public static void onUpdate(SQLiteDatabase database, int oldVersion, int newVersion, Context context) throws Exception {
        Log.d("CallTimer", "SpecificExcludeTable.onUpdate: Update dtabase from version " + oldVersion + " to version " + newVersion);
        try {
            adColumnPhoneLookUp(database);
            updateTableData(database, context);
        }
        catch (Exception e){
            throw e;
        }
    }

    private static void adColumnPhoneLookUp(SQLiteDatabase database) throws SQLException {
        try {
            database.execSQL(ADD_LOOKUP_COLUMN);
        }
        catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Each row's _id, read from column 0, is the contact id given to ContactUtil. The lookupkey it
     * returns is written back to that row. ContactUtil holds the context only during the loop, and
     * the finally block clears it.
     */
    private static void updateTableData(SQLiteDatabase database, Context context)throws  Exception
    {
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM "+ TABLE_SPECIFIC_EXCLUDE, null);
            if (cursor == null) {
                return;
            }

            ContentValues values = new ContentValues();

            String id;
            String where;
            if (cursor.moveToFirst()) {
                ContactUtil.setContext(context);
                do {
                    id = cursor.getLong(0) + "";
                    where = "_id = " + id;
                    if(Config.LOGGING) {
                        Log.d("CallTimer","Update contact: " + id);
                    }
                    // The one ContentValues is reused, so each update writes just lookupkey for
                    // the current row.
                    values.put(COLUMN_LOOKUP_KEY, ContactUtil.getContactValues(Long.parseLong(id))
                            .getAsString(COLUMN_LOOKUP_KEY));
                    database.update(TABLE_SPECIFIC_EXCLUDE, values, where, null);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        catch (Exception e){
            throw e;
        }
        finally {
            ContactUtil.setContext(null);
        }
    }
}
