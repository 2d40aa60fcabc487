/*
 * Reads and writes specific_exclude rows through the db handle inherited from CrudBase; the
 * loaders call open before use and close after. Rows are keyed by _id and carry a display name
 * and, on newer schemas, a lookup key. insertNew and isExistNew first probe the live table with
 * isFieldExistNew. On a table without lookupkey, insertNew drops the key and isExistNew matches by
 * _id instead.
 */
package zenlano.androidapps.calltimer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import zenlano.androidapps.calltimer.Config;

import java.util.Collection;

public class SpecificExclude extends CrudBase {

    public SpecificExclude(Context context) {
        super(context);
    }

    /**
     * Writes only _id and display_name. The result is the new row id, or -1 when
     * SQLiteDatabase.insert fails, for example on a duplicate _id.
     */
    public long insert(long _id, String display_name){
        ContentValues values = new ContentValues();

        values.put(SpecificExcludeTable.COLUMN_ID, _id);
        values.put(SpecificExcludeTable.COLUMN_DISPLAY_NAME, display_name);

        return db.insert(SpecificExcludeTable.TABLE_SPECIFIC_EXCLUDE, null, values);
    }

    /**
     * On an old table the key is removed from the caller's own ContentValues, since a value for a
     * missing column makes the insert fail; the passed object changes.
     */
    public long insertNew(ContentValues values) {
        if(isFieldExistNew()) {
            return db.insert(SpecificExcludeTable.TABLE_SPECIFIC_EXCLUDE, null, values);
        }
        else {
            values.remove(SpecificExcludeTable.COLUMN_LOOKUP_KEY);
            return db.insert(SpecificExcludeTable.TABLE_SPECIFIC_EXCLUDE, null, values);
        }
    }

    /**
     * Inserts the values exactly as given, with no check of the table's columns.
     */
    @Override
    public long insert(ContentValues values){
        return db.insert(SpecificExcludeTable.TABLE_SPECIFIC_EXCLUDE, null, values);
    }

    @Override
    public boolean delete(long _id) {
        // The id is bound as an argument; the method returns true only if a row was actually
        // removed.
        String selection = SpecificExcludeTable.COLUMN_ID + " = ? ";
        String[] selectionArgs =  {String.valueOf(_id)} ;
        return (db.delete(SpecificExcludeTable.TABLE_SPECIFIC_EXCLUDE, selection, selectionArgs) > 0);
    }

    public boolean deleteAll() {
        // A where clause of "1" matches every row and makes delete return the count of removed
        // rows, so the result is false for an already empty table.
        String selection = "1" ;
        String[] selectionArgs =  null;
        return (db.delete(SpecificExcludeTable.TABLE_SPECIFIC_EXCLUDE, selection, selectionArgs) > 0);
    }

    /**
     * Builds a literal IN list whose trailing comma the substring cut turns into the closing
     * parenthesis. For ids 4 and 7, "_id IN  (4,7," becomes "_id IN  (4,7)". A null element throws
     * NullPointerException from toString.
     */
    public boolean delete(Collection<Long> _ids) {
        String selectionSql =null;
        if(!_ids.isEmpty()) {
            selectionSql = SpecificExcludeTable.COLUMN_ID + " IN  (";
            for(Long i : _ids){
                selectionSql += i.toString() + ",";
            }
        }
        else {
            // With an empty collection, the cut removes the extra "(", giving "_id IN  ()", which
            // matches no row.
            selectionSql = SpecificExcludeTable.COLUMN_ID + " IN  ((";
        }
        selectionSql = selectionSql.substring(0,selectionSql.length()-1)+")";
        return (db.delete(SpecificExcludeTable.TABLE_SPECIFIC_EXCLUDE, selectionSql, null) > 0);
    }

    /**
     * Counts rows by lookupkey when that column exists and by _id otherwise, and returns true when
     * the count is above zero. Any query error is printed and yields false.
     */
    public boolean isExistNew(ContentValues values) {
        String querySql;
        String[] args = new String[1];

        if(isFieldExistNew()) {
            querySql = "SELECT COUNT(" + SpecificExcludeTable.COLUMN_ID + ") FROM " + SpecificExcludeTable.TABLE_SPECIFIC_EXCLUDE
                                                                        + " WHERE " + SpecificExcludeTable.COLUMN_LOOKUP_KEY + " = ?";
            args[0] = values.getAsString(SpecificExcludeTable.COLUMN_LOOKUP_KEY);
        }
        else {
            querySql = "SELECT COUNT(" + SpecificExcludeTable.COLUMN_ID + ") FROM " + SpecificExcludeTable.TABLE_SPECIFIC_EXCLUDE
                                                                        + " WHERE " + SpecificExcludeTable.COLUMN_ID + " = ?";
            args[0] =  String.valueOf(values.getAsLong(SpecificExcludeTable.COLUMN_ID));
        }

        if(Config.LOGGING){
            Log.d("CallTimer", "ID: " + values.get(SpecificExcludeTable.COLUMN_ID)
                        + ", Lookup key: " + values.get(SpecificExcludeTable.COLUMN_LOOKUP_KEY));
        }
        boolean barRet = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(querySql, args);
            barRet = cursor.moveToFirst()&&(cursor.getInt(0)>0);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return barRet;
    }

    /**
     * LIMIT 0,1 fetches at most one row, only to read the result's column names. Those names exist
     * even for an empty table. Any exception gives false, which callers treat as the old layout.
     */
    private boolean isFieldExistNew() {
        boolean bFound = false;
        try {
            Cursor c = db.rawQuery("SELECT * FROM "+SpecificExcludeTable.TABLE_SPECIFIC_EXCLUDE+" LIMIT 0,1", null);
            int index = c.getColumnIndex(SpecificExcludeTable.COLUMN_LOOKUP_KEY);
            if (index != -1) {
                bFound = true;
                if(Config.LOGGING){
                    Log.d("CallTimer", "There is column LOOK_UP_KEY. Using new DB.");
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return bFound;
    }

    private boolean isFieldExist() {
        boolean bFound = false;
        Cursor c = db.rawQuery("PRAGMA  table_info("+SpecificExcludeTable.TABLE_SPECIFIC_EXCLUDE+")", null);
        int index = c.getColumnIndex("name");
        while (c.moveToNext()) {
            if (c.getString(index).equals(SpecificExcludeTable.COLUMN_LOOKUP_KEY)) {
                bFound = true;
                break;
            }
        }
        if(!bFound) {
            if(Config.LOGGING){
                Log.d("CallTimer", "There is NO column LOOK_UP_KEY. Using old DB.");
            }
        }
        return bFound;
    }

    /**
     * The same count by _id as the old-layout branch of isExistNew, but query errors are not
     * caught and reach the caller.
     */
    public boolean isExist(long _id) {
        String querySql = "SELECT COUNT(" + SpecificExcludeTable.COLUMN_ID + ") FROM " + SpecificExcludeTable.TABLE_SPECIFIC_EXCLUDE + " WHERE " + SpecificExcludeTable.COLUMN_ID + " = ?";
        String[] args = {String.valueOf(_id)};
        Cursor cursor = db.rawQuery(querySql, args);
        boolean barRet = cursor.moveToFirst()&&(cursor.getInt(0)>0);
        cursor.close();
        return barRet;
    }

    /**
     * Returns a cursor over every row, or null when the query throws; the caller must close it.
     */
    @Override
    public Cursor getAll(){
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery("SELECT * FROM " + SpecificExcludeTable.TABLE_SPECIFIC_EXCLUDE,null);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return cursor;
    }

}
