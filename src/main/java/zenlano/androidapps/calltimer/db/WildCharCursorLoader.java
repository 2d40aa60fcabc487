/*
 * Loads all rows of an IncludePrefix store for a loader built on CursorLoaderBase. The store is
 * opened only around the query.
 */
package zenlano.androidapps.calltimer.db;

import android.content.Context;
import android.database.Cursor;

import zenlano.androidapps.calltimer.data.CursorLoaderBase;

public class WildCharCursorLoader extends CursorLoaderBase {

    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private IncludePrefix mIncludePrefix = null;

    public WildCharCursorLoader(Context context, IncludePrefix includePrefix) {
        super(context);
        mIncludePrefix = includePrefix;
    }

    /**
     * A null cursor from getAll is returned as is. Otherwise the observer makes a content change
     * force a new load.
     */
    @Override
    public Cursor loadCursor() {
        mIncludePrefix.open();
        Cursor cursor = mIncludePrefix.getAll();
        if (cursor != null) {
            // Ensure the cursor window is filled
            cursor.getCount();
            cursor.registerContentObserver(mObserver);
        }
        mIncludePrefix.close();
        return cursor;
    }

}
