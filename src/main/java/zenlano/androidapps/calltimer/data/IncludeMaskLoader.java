/*
 * Loads all include_mask rows on a background thread into a cursor that CursorLoaderBase holds and
 * delivers. A change to that cursor's content forces a new load.
 */
package zenlano.androidapps.calltimer.data;

import android.content.Context;
import android.database.Cursor;

public class IncludeMaskLoader extends CursorLoaderBase {
	private IncludeMaskAdapter adapter = null;
	private final ForceLoadContentObserver observer = new
			ForceLoadContentObserver();

	@Override
	public Object  loadInBackground() {
		return loadCursor();
	}

	public IncludeMaskLoader(Context context, IncludeMaskAdapter adapter) {
		super( context );

		this.adapter = adapter;
	}

	@Override
	public Cursor loadCursor() {
		// The adapter is opened for each load and closed after the cursor has been filled.
		adapter.open();
		Cursor cursor = adapter.selectAll();

		if ( cursor != null ) {
			// getCount forces the rows to be read here, off the UI thread.
			cursor.getCount();
			// The observer calls onContentChanged, which makes the loader reload while started.
			cursor.registerContentObserver( observer );

		}
		adapter.close();
		return cursor;
	}
}
