package zenlano.androidapps.calltimer.db;

import android.content.Context;
import android.database.Cursor;

import zenlano.androidapps.calltimer.data.CursorLoaderBase;

public class SQLiteCursorLoader extends CursorLoaderBase {
	private final ForceLoadContentObserver mObserver
		= new ForceLoadContentObserver();
	/* Specific contact */
	private SpecificContact mContact;
	
	public SQLiteCursorLoader(Context context, SpecificContact contact) {
		super(context);
		mContact = contact;
	}
	
	/**
	 * Called on a worker thread to perform the actual load and
	 * to return the result of the load operation.
	 * 
	 * @return The result of the load operation.
	 */
	@Override
	public Cursor loadCursor() {
		// Open database
		mContact.open();
		
		// Only _id and display_name are read, so the result works with both table layouts.
		Cursor cursor = mContact.getAllInList();
		if (cursor != null) {
			// Ensure the cursor window is filled
			cursor.getCount();
			cursor.registerContentObserver(mObserver);
		}
		
		mContact.close();
		
		return cursor;
	}
}
