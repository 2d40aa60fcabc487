package com.nornera.android.core.data.local.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Wrapper around SQLiteOpenHelper.
 *
 */
public class SQLiteDatabaseWrapper extends SQLiteOpenHelper
{
	/* Atributes */
	private final int version;
	private SQLiteDatabase sqliteDatabase;
	private SQLiteDatabaseListener listener;

	/**
	 * Simple constructor. This constructor is package-private because instances are created
	 * by {@link LazyCloseSQLiteOpenHelper}.
	 */
	SQLiteDatabaseWrapper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);

		this.version = version;
	}

	/**
	 * @return the version of the current database
	 */
	public int getDatabaseVersion()
	{
		return version;
	}

	/**
	 * @return the name of the current database
	 */
	@Override
	public String getDatabaseName()
	{
		return super.getDatabaseName();
	}

	/**
	 * @return the total size of the database in bytes.
	 */
	public long getDatabaseSize()
	{
		// Reads the size of the file on disk at the current path; this needs openDatabase (or a
		// create/upgrade callback) to have run first.
		return new File(sqliteDatabase.getPath()).length();
	}

	void setDatabaseListener(SQLiteDatabaseListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Opens a writable database to be used with the current wrapper.
	 *
	 * @return this instance of SQLiteDatabaseWrapper
	 */
	public SQLiteDatabaseWrapper openDatabase()
	{
		// getWritableDatabase may trigger onCreate, onUpgrade or onDowngrade, which set
		// sqliteDatabase and notify the listener before this assignment.
		sqliteDatabase = getWritableDatabase();

		return this;
	}

	/**
	 * @return the database as an instance of {@link SQLiteDatabase}
	 */
	public SQLiteDatabase getDatabase()
	{
		return sqliteDatabase;
	}

	/**
	 * Convenience method for calling {@link SQLiteDatabase#rawQuery(String, String[])}
	 */
	public Cursor rawQuery(String sql)
	{
		return rawQuery(sql, null);
	}

	Cursor rawQuery(String sql, String[] selectionArgs)
	{
		// Every operation below is a no-op, or returns null or -1, until a database has been
		// opened.
		return sqliteDatabase != null ? sqliteDatabase.rawQuery(sql, selectionArgs) : null;
	}

	/**
	 * Convenience method for query all from a table.
	 *
	 * @return Cursor with all elements of the table, null if the database is not open.
	 * @see SQLiteDatabase#query(String, String[], String, String[], String, String, String)
	 */
	public Cursor queryAll(String table)
	{
		return query(table, null, null, null, null, null, null, null);
	}

	/**
	 * Convenience method for querying the database.
	 *
	 * @see SQLiteDatabase#query(String, String[], String, String[], String, String, String, String)
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
						String having, String orderBy, String limit)
	{
		return sqliteDatabase != null
				? sqliteDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit)
				: null;
	}

	/**
	 * Convenience method for querying the database.
	 *
	 * @see SQLiteDatabase#query(String, String[], String, String[], String, String, String)
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
						String having, String orderBy)
	{
		return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
	}

	/**
	 * Convenience method for deleting rows in the database.
	 *
	 * @see SQLiteDatabase#delete(String, String, String[])
	 */
	public int delete(String table, String whereClause, String[] whereArgs)
	{
		return sqliteDatabase != null ? sqliteDatabase.delete(table, whereClause, whereArgs) : -1;
	}

	/**
	 * Convenience method for deleting all the rows from table
	 */
	public int deleteAll(String table)
	{
		return delete(table, null, null);
	}

	/**
	 * Convenience method for beginning transaction on the database
	 *
	 * @see SQLiteDatabase#beginTransaction()
	 */
	public void beginTransaction()
	{
		if (sqliteDatabase != null)
		{
			sqliteDatabase.beginTransaction();
		}
	}

	/**
	 * Convenience method for setting a transaction as successful
	 *
	 * @see SQLiteDatabase#setTransactionSuccessful()
	 */
	public void setTransactionSuccessful()
	{
		if (sqliteDatabase != null)
		{
			sqliteDatabase.setTransactionSuccessful();
		}
	}

	/**
	 * Convenience method for ending a transaction on the database
	 *
	 * @see SQLiteDatabase#endTransaction()
	 */
	public void endTransaction()
	{
		if (sqliteDatabase != null)
		{
			sqliteDatabase.endTransaction();
		}
	}

	/**
	 * Convenience method for inserting a new row in the table of the database. It
	 * actually calls {@link SQLiteDatabase#insert(String, String, ContentValues)}
	 *
	 * @param table         The table to perform the insert operation
	 * @param contentValues The content values to be inserted
	 * @return the row index, or -1 in case of error.
	 */
	public long insert(String table, ContentValues contentValues)
	{
		return sqliteDatabase != null ? sqliteDatabase.insert(table, null, contentValues) : -1;
	}

	/**
	 * Convenience method to execute the SQL instructions on the Database.
	 *
	 * @param sql The SQL command
	 */
	public void execSQL(String sql)
	{
		if (sqliteDatabase != null)
		{
			sqliteDatabase.execSQL(sql);
		}
	}

	/**
	 * @return true in case the database is currently open, otherwise should return false
	 */
	public boolean isOpen()
	{
		return sqliteDatabase != null && sqliteDatabase.isOpen();
	}

	/**
	 * Closes the Database
	 */
	public void closeDatabase()
	{
		if (sqliteDatabase != null)
		{
			sqliteDatabase.close();
		}
	}

	/**
	 * Convenience method to count the rows on the given table.
	 */
	public long queryNumEntries(String table)
	{
		// Unlike the other methods, this has no null check, so calling it before openDatabase
		// passes a null database to DatabaseUtils.
		return DatabaseUtils.queryNumEntries(sqliteDatabase, table);
	}

	/**
	 * Convenience method to update a row.
	 *
	 * @see SQLiteDatabase#update(String, ContentValues, String, String[])
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
	{
		return sqliteDatabase != null ? sqliteDatabase.update(table, values, whereClause, whereArgs) : -1;
	}

	@Override
	public void onCreate(SQLiteDatabase database)
	{
		// Stored before notifying, so listener calls such as execSQL work during creation, before
		// getWritableDatabase has returned.
		sqliteDatabase = database;

		if (listener != null)
		{
			listener.onCreate(this);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		sqliteDatabase = database;

		if (listener != null)
		{
			listener.onUpgrade(this, oldVersion, newVersion);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		sqliteDatabase = database;

		if (listener != null)
		{
			listener.onDowngrade(this, oldVersion, newVersion);
		}
	}
}
