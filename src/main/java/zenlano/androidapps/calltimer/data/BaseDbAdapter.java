/*
 * Shared open/close lifecycle for the table adapters. open() builds a DatabaseOpenHelper and a
 * writable database for subclasses to query, and close() releases them. Both helper and database
 * stay null until open() runs.
 */
package zenlano.androidapps.calltimer.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDbAdapter {
    protected Context context;
    protected DatabaseOpenHelper helper;
    protected SQLiteDatabase database;

    public BaseDbAdapter(Context context) {
        super();
        this.context = context;
    }

    public BaseDbAdapter open() throws SQLException {
        this.helper = new DatabaseOpenHelper(context);
        // Getting the writable database is the step that makes the helper run onCreate or
        // onUpgrade when the file is new or older.
        this.database = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

}
