package zenlano.androidapps.calltimer.db;

import android.content.Context;
import android.database.Cursor;

import zenlano.androidapps.calltimer.data.CursorLoaderBase;

public class ExcludePrefixLoader extends CursorLoaderBase {
	private final 
	ForceLoadContentObserver mObserver 
	= new ForceLoadContentObserver();;
	
	/* Exclude prefix */
	private ExcludePrefix mExcludePrefix;
	
	public ExcludePrefixLoader(Context context, 
			ExcludePrefix prefix) {
		super(context);
		mExcludePrefix = prefix;
	}
	
	@Override
	public Cursor loadCursor() {
		mExcludePrefix.open();
		Cursor cursor = mExcludePrefix.getAll();
		// getCount() forces the query to run here on the worker thread, before the database is
		// closed below.
		if (cursor != null) {
			// Ensure the cursor window is filled
			cursor.getCount();
			
			// Register an observer that will call forceLoad() when the
			// data set is changed
			cursor.registerContentObserver(mObserver);
		}
		
		// The returned cursor has already been filled, so it stays readable after the helper is
		// closed.
		mExcludePrefix.close();
		return cursor;
	}

}
