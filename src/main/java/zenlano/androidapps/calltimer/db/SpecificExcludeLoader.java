/*
 * Loads every specific_exclude row for a loader built on CursorLoaderBase. It opens the
 * SpecificExclude store only around the query.
 */
package zenlano.androidapps.calltimer.db;

import android.content.Context;
import android.database.Cursor;

import zenlano.androidapps.calltimer.data.CursorLoaderBase;

public class SpecificExcludeLoader extends CursorLoaderBase {
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private SpecificExclude mSpecificExclude = null;

    public SpecificExcludeLoader(Context context, SpecificExclude specificExclude) {
        super(context);
        mSpecificExclude = specificExclude;
    }

    /**
     * A null cursor from getAll is passed through. Otherwise the observer makes a change
     * notification on the cursor force a fresh load.
     */
    @Override
    public Cursor loadCursor() {
        mSpecificExclude.open();
        Cursor cursor = mSpecificExclude.getAll();
        if (cursor != null) {
            // Ensure the cursor window is filled
            cursor.getCount();
            cursor.registerContentObserver(mObserver);
        }
        mSpecificExclude.close();
        return cursor;
    }

}
