/*
 * Defines the specific_contact table and its create and upgrade steps as static methods that run
 * on an open SQLiteDatabase. onCreate builds the current layout with _id, display_name and
 * lookupkey. onUpdate first adds lookupkey to an older table, then fills it for each row from the
 * device contacts through ContactUtil; the fill writes into that column, so the two steps must run
 * in this order.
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

public class SpecificContactTable
{
    public final static String TABLE_SPECIFIC_CONTACT = "specific_contact";
    private final static String COLUMN_ID = BaseColumns._ID;
    private final static String COLUMN_DISPLAY_NAME = "display_name";
    private static final String COLUMN_CONTACT_ID = "contact_id";
    /**
     * Public so other classes can name the column; updateTableData also uses it as the key it
     * reads from ContactUtil's returned values, so the two names must agree.
     */
    public final static String COLUMN_LOOKUP_KEY = "lookupkey";

    // Database create statement
    private static final String CREATE_TABLE_SPECIFIC_CONTACT = "create table "
                                + TABLE_SPECIFIC_CONTACT + " (" + COLUMN_ID + " integer primary key, " + COLUMN_DISPLAY_NAME
                                + " text, " + COLUMN_LOOKUP_KEY + " text" + ");";

    // DB Alter statement
    private static final String ADD_CONTACT_ID_COLUMN = "alter table " + TABLE_SPECIFIC_CONTACT
                                                        + " add column " + COLUMN_CONTACT_ID + " integer ;";
    // DB Alter statement
    private static final String ADD_LOOKUP_COLUMN = "ALTER TABLE " + TABLE_SPECIFIC_CONTACT
                                                    + " add column " + COLUMN_LOOKUP_KEY + " text default NULL ; ";
    
    /**
     * A fresh table already has lookupkey, so it needs no upgrade step.
     */
    public static void onCreate(SQLiteDatabase database)
    {
        if(Config.LOGGING){
            Log.d("CallTimer", "SQL string is: "+CREATE_TABLE_SPECIFIC_CONTACT);
        }
        database.execSQL(CREATE_TABLE_SPECIFIC_CONTACT);
    }

    /**
     * The version numbers are only logged, and the same two steps run for any upgrade. If
     * lookupkey already exists, SQLite rejects the ALTER and the SQLException stops the upgrade
     * before the refill; the catch only rethrows.
     */
    public static void onUpdate(SQLiteDatabase database, int oldVersion, int newVersion, Context context)throws Exception
    {
        if(Config.LOGGING) {
            Log.d("CallTimer","SpecificContacttable.onUpdate: Update dtabase from version " + oldVersion + " to version " + newVersion);
        }
        try {
            adColumnPhoneLookUp(database);
            updateTableData(database, context);
        }
        catch (Exception e){
            throw e;
        }
    }

    private static void adColumnContactId(SQLiteDatabase database)
    {
        database.execSQL(ADD_CONTACT_ID_COLUMN);
    }

    /**
     * The default NULL keeps every existing row valid until updateTableData writes a real key into
     * it.
     */
    private static void adColumnPhoneLookUp(SQLiteDatabase database) throws SQLException
    {
        try {
            database.execSQL(ADD_LOOKUP_COLUMN);
        }
        catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Copies _id and display_name into a temporary _bak table, drops specific_contact, recreates
     * it from the current create statement and copies the two columns back, so lookupkey is NULL
     * in every row.
     */
    private static void addColumnLookUp(SQLiteDatabase database)
    {
        // Create a temp table to store original data
        String sql = "BEGIN TRANSACTION;";
        sql += "DROP TABLE  IF EXISTS " + TABLE_SPECIFIC_CONTACT+"_bak;";
        sql += "CREATE TEMPORARY TABLE "+ TABLE_SPECIFIC_CONTACT+"_bak (" + COLUMN_ID + " integer primary key, " + COLUMN_DISPLAY_NAME+ " text);";
        sql += "INSERT INTO " + TABLE_SPECIFIC_CONTACT+"_bak SELECT "+ COLUMN_ID +","+ COLUMN_DISPLAY_NAME
                +" FROM " + TABLE_SPECIFIC_CONTACT+";";

        // Drop original table
        sql += "DROP TABLE " + TABLE_SPECIFIC_CONTACT+";";

        // Create new table
        sql += CREATE_TABLE_SPECIFIC_CONTACT;

        // Update new table
        sql += "INSERT INTO " + TABLE_SPECIFIC_CONTACT+ "(" + COLUMN_ID + "," + COLUMN_DISPLAY_NAME+")"
            + " SELECT "+ COLUMN_ID +"," + COLUMN_DISPLAY_NAME+" FROM " + TABLE_SPECIFIC_CONTACT+"_bak;";
        sql += "COMMIT;";
        // execSQL runs one statement per call, so the steps below are issued one at a time; this
        // combined script is only logged.
        if(Config.LOGGING){
            Log.d("CallTimer", "SQL string: " + sql);
        }

        // If any statement throws, setTransactionSuccessful is skipped and endTransaction rolls
        // back, so the table is never left dropped.
        database.beginTransaction();
        try {
            database.execSQL("CREATE TEMPORARY TABLE "+ TABLE_SPECIFIC_CONTACT+"_bak ("
                    + COLUMN_ID + " integer primary key, " + COLUMN_DISPLAY_NAME+ " text);");

            database.execSQL("INSERT INTO " + TABLE_SPECIFIC_CONTACT+"_bak SELECT "
                    + COLUMN_ID +"," + COLUMN_DISPLAY_NAME+" FROM " + TABLE_SPECIFIC_CONTACT+";");

            database.execSQL("DROP TABLE " + TABLE_SPECIFIC_CONTACT+";");

            database.execSQL(CREATE_TABLE_SPECIFIC_CONTACT);

            database.execSQL("INSERT INTO " + TABLE_SPECIFIC_CONTACT
                    + "(" + COLUMN_ID + "," + COLUMN_DISPLAY_NAME+")"
                    + " SELECT "+ COLUMN_ID +"," + COLUMN_DISPLAY_NAME+" FROM "
                    + TABLE_SPECIFIC_CONTACT+"_bak;");

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Takes column 0 of each row as its _id, which is the first column of the table. It fetches
     * that contact's values from ContactUtil and writes their lookupkey back by _id. Rows 3 and 8
     * give two updates, with "_id = 3" and "_id = 8".
     */
    private static void updateTableData(SQLiteDatabase database, Context context)throws  Exception
    {
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM "+ TABLE_SPECIFIC_CONTACT, null);
            if (cursor == null) {
                return;
            }

            // The single ContentValues is reused, and each put replaces the previous key, so every
            // update sets only lookupkey.
            ContentValues values = new ContentValues();

            String id;
            String where;
            if (cursor.moveToFirst()) {
                // ContactUtil holds the context only while the loop runs; the finally block resets
                // it to null whether the loop ends normally or throws.
                ContactUtil.setContext(context);
                do {
                    id = cursor.getLong(0) + "";
                    where = "_id = " + id;
                    if(Config.LOGGING) {
                        Log.d("CallTimer","Update contact: " + id);
                    }
                    values.put(COLUMN_LOOKUP_KEY, ContactUtil.getContactValues(Long.parseLong(id))
                            .getAsString(COLUMN_LOOKUP_KEY));
                    database.update(TABLE_SPECIFIC_CONTACT, values, where, null);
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
