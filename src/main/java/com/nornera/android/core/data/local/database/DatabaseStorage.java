/*
 * Stores event value maps in one SQLite table, events, with each row holding an integer event id,
 * a millisecond timestamp and the map serialized to a blob with BinaryUtils. Each database access
 * is an openDatabase/closeDatabase pair on the lazy-close helper, and failures go to the helper's
 * error handler instead of being thrown. insert adds a row and reports whether the row limit is
 * reached, and trim removes the oldest rows once the table is past that limit. dump reads all rows
 * grouped by event id and stamps lastDumpTime, and clean deletes rows older than that stamp.
 */
package com.nornera.android.core.data.local.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import com.nornera.android.core.communication.util.BinaryUtils;
import com.nornera.android.core.data.local.Storage;
import com.nornera.android.core.data.local.StorageEntry;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.time.TimeProvider;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

public class DatabaseStorage implements Storage, SQLiteDatabaseListener
{
	private final static String logTag = Logger.makeTag(DatabaseStorage.class);

	/**
	 * Registered as this object's schema listener, so table creation and version changes reach
	 * onCreate, onUpgrade and onDowngrade here.
	 */
	private LazyCloseSQLiteOpenHelper openHelper;
	private int maxEntries;
	private Listener listener;

	/**
	 * Cut-off for clean, set by each dump that completes without error. It starts at
	 * Long.MAX_VALUE, so a clean before the first completed dump deletes every row whose timestamp
	 * is below that value.
	 */
	long lastDumpTime;
	private TimeProvider timeProvider;

	public DatabaseStorage(LazyCloseSQLiteOpenHelper openHelper, int maxEntries)
	{
		this(openHelper, maxEntries, null);
	}

	public DatabaseStorage(LazyCloseSQLiteOpenHelper openHelper, int maxEntries, Listener listener)
	{
		this.openHelper = openHelper;
		this.openHelper.setDatabaseListener(this);
		this.maxEntries = maxEntries;
		this.listener = listener;
		this.lastDumpTime = Long.MAX_VALUE;
		timeProvider = TimeProvider.getInstance();
	}

	@Override
	public synchronized int insert(int id, Map<String, Serializable> values)
	{
		StorageEntry storageEntry = new StorageEntry();
		storageEntry.add(System.currentTimeMillis(), values);

		// 1: inserted below the limit, 2: limit reached, 3: insertion failed
		if (insertEntries(id, storageEntry))
		{
			// The count is taken after the insert, so with maxEntries 100 the insert that brings
			// the table to 100 rows already returns 2.
			long entryCount = getEntryCount();
			return entryCount < maxEntries ? 1 : 2;
		}
		else
		{
			return 3;
		}
	}

	@Override
	public synchronized void trim()
	{
		StorageOperation.Builder operationBuilder = new StorageOperation.Builder()
				.setOperation(StorageOperation.TRIM);

		if (listener != null)
		{
			recordStatsBefore(operationBuilder);
		}

		try
		{
			SQLiteDatabaseWrapper database = openHelper.openDatabase();
			if (database == null)
			{
				return;
			}

			long numEntries = database.queryNumEntries("events");

			if (numEntries > maxEntries)
			{
				// Deletes enough of the oldest rows to leave half the limit. With maxEntries 100
				// and 130 rows, 130 - 50 = 80 rows are removed and 50 remain; integer division
				// gives 2 for maxEntries 5.
				long valuesToRemove = numEntries - (maxEntries / 2);

				database.execSQL(buildTrimSql(valuesToRemove));
			}

			// Close the database
			openHelper.closeDatabase();
		}
		catch (Throwable t)
		{
			if (listener != null)
			{
				operationBuilder.setOperation(StorageOperation.TRIM_ERROR);
			}
			openHelper.onUnexpectedError(t);
		}
		finally
		{
			// The finally block also runs on the early return when no database could be opened, so
			// a listener gets a report for every trim call.
			if (listener != null)
			{
				recordStatsAfter(operationBuilder);
				listener.onOperationPerformed(operationBuilder.build());
			}
		}
	}

	@Override
	public synchronized void clean()
	{
		try
		{
			cleanOldEntries();
		}
		catch (Throwable t)
		{
			openHelper.onUnexpectedError(t);
		}
	}

	@Override
	public synchronized SparseArray<StorageEntry> dump()
	{
		Cursor cursor = null;
		try
		{
			SparseArray<StorageEntry> values = new SparseArray<StorageEntry>();

			// closeDatabase inside queryAllEntries only lowers the helper's usage count. The
			// connection stays open until the helper's delayed close task runs, so the cursor can
			// still be read here.
			cursor = queryAllEntries();
			if (cursor != null)
			{
				int idColumn = cursor.getColumnIndex("event_id");
				int timestampColumn = cursor.getColumnIndex("timestamp");
				int valuesColumn = cursor.getColumnIndex("event_values");

				while (cursor.moveToNext())
				{
					int id = cursor.getInt(idColumn);
					long timestamp = cursor.getLong(timestampColumn);
					byte[] blob = cursor.getBlob(valuesColumn);

					// Rows are grouped by event id: each id gets one StorageEntry, and its maps
					// are added in cursor order.
					StorageEntry storageEntry = values.get(id);
					if (storageEntry == null)
					{
						storageEntry = new StorageEntry();
						values.put(id, storageEntry);
					}

					Map<String, Serializable> map = (Map<String, Serializable>) BinaryUtils.fromByteArray(blob);

					storageEntry.add(timestamp, map);
				}
			}

			// This is updated even when the cursor was null, so a later clean removes only rows
			// timestamped before this moment.
			lastDumpTime = timeProvider.currentTimeMillis();

			return values;
		}
		catch (Throwable t)
		{
			openHelper.onUnexpectedError(t);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		// Reached only after an error has been reported, so callers get null rather than a partial
		// result.
		return null;
	}

	@Override
	public synchronized void onCreate(SQLiteDatabaseWrapper database)
	{
		try
		{
			database.execSQL("CREATE TABLE events(_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, event_id INTEGER NOT NULL, event_values BLOB); ");
		}
		catch (Throwable t)
		{
			openHelper.onUnexpectedError(t);
		}
	}

	@Override
	public synchronized void onUpgrade(SQLiteDatabaseWrapper database, int oldVersion, int newVersion)
	{
		// Any version change drops the events table and recreates it empty, discarding stored
		// rows.
		recreateTable(database);
	}

	@Override
	public synchronized void onDowngrade(SQLiteDatabaseWrapper database, int oldVersion, int newVersion)
	{
		recreateTable(database);
	}

	private void recreateTable(SQLiteDatabaseWrapper database)
	{
		try
		{
			database.execSQL("DROP TABLE IF EXISTS events");

			onCreate(database);
		}
		catch (Throwable t)
		{
			openHelper.onUnexpectedError(t);
		}
	}

	private void cleanOldEntries()
	{
		SQLiteDatabaseWrapper database = openHelper.openDatabase();
		if (database != null)
		{
			database.execSQL(buildDeleteBeforeSql(lastDumpTime));

			// Close the database
			openHelper.closeDatabase();
		}
	}

	private boolean insertEntries(int id, StorageEntry values)
	{
		boolean success = true;

		// The &= keeps looping after a failed row, so every map is attempted and one failure makes
		// the whole result false.
		for (Map<String, Serializable> map : values.getValuesList())
		{
			success &= insertValues(id, map, values.getTimestampFromValues(map));
		}

		return success;
	}

	private boolean insertValues(int id, Map<String, Serializable> values, long timestamp)
	{
		boolean status = false;
		try
		{
			SQLiteDatabaseWrapper database = openHelper.openDatabase();

			if (database != null)
			{
				long insertResult = database.insert("events", buildContentValues(id, values, timestamp));

				// Close the database
				openHelper.closeDatabase();

				// A row id above zero counts as success; the wrapper returns -1 when it holds no
				// database.
				status = insertResult > 0;
			}
		}
		catch (Throwable t)
		{
			openHelper.onUnexpectedError(t);
		}

		return status;
	}

	private long getEntryCount()
	{
		long numEntries = -1;
		try
		{
			SQLiteDatabaseWrapper database = openHelper.openDatabase();
			if (database != null)
			{
				numEntries = database.queryNumEntries("events");

				// Close the database
				openHelper.closeDatabase();
			}
		}
		catch (Throwable t)
		{
			openHelper.onUnexpectedError(t);
		}
		return numEntries;
	}

	private ContentValues buildContentValues(int id, Map<String, Serializable> values, long timestamp)
			throws IOException
	{
		ContentValues cv = new ContentValues();
		cv.put("event_id", id);
		cv.put("timestamp", timestamp);
		cv.put("event_values", BinaryUtils.toByteArray(values));

		return cv;
	}

	private Cursor queryAllEntries()
	{
		Cursor cursor = null;
		SQLiteDatabaseWrapper database = openHelper.openDatabase();

		if (database != null)
		{
			cursor = database.queryAll("events");

			// Close the database
			openHelper.closeDatabase();
		}

		return cursor;
	}

	private void recordStatsBefore(StorageOperation.Builder operationBuilder)
	{
		try
		{
			SQLiteDatabaseWrapper database = openHelper.openDatabase();
			if (database != null)
			{
				operationBuilder.setStorageName(database.getDatabaseName())
						.setStorageVersion(database.getDatabaseVersion())
						.setEntriesBefore(database.queryNumEntries("events"))
						.setSizeBefore(database.getDatabaseSize());

				// Close the database
				openHelper.closeDatabase();
			}
		}
		catch (Throwable t) { /* Nothing to do here. */ }
	}

	private void recordStatsAfter(StorageOperation.Builder operationBuilder)
	{
		try
		{
			SQLiteDatabaseWrapper database = openHelper.openDatabase();
			if (database != null)
			{
				operationBuilder.setEntriesAfter(database.queryNumEntries("events"))
						.setSizeAfter(database.getDatabaseSize());

				// Close the database
				openHelper.closeDatabase();
			}
		}
		catch (Throwable t) { /* Nothing to do here. */ }
	}

	String buildTrimSql(long numValues)
	{
		// The subquery picks the numValues rows with the smallest timestamps. For 80 the statement
		// becomes DELETE FROM events WHERE ROWID IN (SELECT ROWID FROM events ORDER BY timestamp
		// ASC LIMIT 80);
		String innerSql = "SELECT ROWID" +
				" FROM events" +
				" ORDER BY timestamp ASC " +
				"LIMIT " + numValues;

		return String.format("DELETE FROM %s" +
				" WHERE ROWID IN (" + innerSql + ");", "events", "event_id");
	}

	String buildDeleteBeforeSql(long lastDumpTime)
	{
		return "DELETE FROM events WHERE timestamp" +
				" < " + Long.toString(lastDumpTime) + ";";
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	public interface Listener
	{
		void onOperationPerformed(StorageOperation information);
	}
}
