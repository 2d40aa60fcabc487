package zenlano.androidapps.calltimer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import zenlano.androidapps.calltimer.data.BaseDbAdapter;

/**
 * data/BaseDbAdapter under the name and members the db/ classes use: the open database is kept
 * in db, and each table class provides insert, delete and getAll.
 */
public abstract class CrudBase extends BaseDbAdapter {
	protected SQLiteDatabase db;

	public CrudBase(Context context) {
		super(context);
	}

	@Override
	public CrudBase open() {
		super.open();
		db = database;
		return this;
	}

	public abstract long insert(ContentValues values);

	public abstract boolean delete(long id);

	public abstract Cursor getAll();
}
