/*
 * Keeps geofences in a single SQLite table, one row per GeofenceData plus the class name of the
 * listener owner that added it. This lets GeofenceController find owners by request id and
 * geofences by owner. Each operation acquires a Database from the helper, runs its statement or
 * query, and releases it again. Any Throwable goes to the helper's handleError, after which reads
 * return an empty collection or null instead of throwing. Values placed into IN clauses pass
 * through escapeValues first.
 */
package com.nornera.android.location.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.nornera.android.core.internal.Database;
import com.nornera.android.core.internal.DatabaseCallback;
import com.nornera.android.core.internal.DatabaseHelper;
import com.nornera.android.core.util.Providers;
import com.nornera.android.core.util.ServiceRegistry;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.geofencing.GeofenceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeofenceDatabase implements DatabaseCallback
{

	private static final String GEOFENCE_TABLE = "inloco_geofences";
	private static final String ID = "_id";
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	private static final String RADIUS = "radius";
	private static final String EXPIRATION_DATE = "expiration_date";
	private static final String TRANSITION_TYPES = "transition_types";
	private static final String INITIAL_TRIGGER = "initial_trigger";
	private static final String DWELL_TYPE = "monitored_transition";
	private static final String LOITERING_DELAY = "loitering_delay";
	private static final String NOTIFICATION_RESPONSIVENESS = "resp_delay";
	private static final String LISTENER_CLASS = "listener_name";
	private static final String REQUEST_ID = "geofence_id";

	DatabaseHelper databaseHelper;

	GeofenceDatabase(Context context, final Thread.UncaughtExceptionHandler handler)
	{
		// Fixed database name at schema version 1. A different version found on disk triggers the
		// drop-and-recreate in onUpgrade or onDowngrade.
		this(context, "nornera_byyuif", 1, handler);
	}

	GeofenceDatabase(Context context, String name, int version, final Thread.UncaughtExceptionHandler handler)
	{
		databaseHelper = new DatabaseHelper(context, name, null, version, handler);
		// Registers this object so the helper routes schema creation and version changes to
		// onCreate, onUpgrade and onDowngrade.
		databaseHelper.setCallback(this);
	}

	@Override
	public void onCreate(Database db)
	{
		try
		{
			// The request id column has no unique constraint, so inserting the same id twice gives
			// two rows. Lookups by id then return both, and getListenerName reads only one of
			// them.
			String[] createDatabaseStatements = {
					"CREATE TABLE " + GEOFENCE_TABLE + "(" +
							ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
							REQUEST_ID + " TEXT, " +
							LATITUDE + " REAL, " +
							LONGITUDE + " REAL, " +
							RADIUS + " REAL, " +
							EXPIRATION_DATE + " INTEGER, " +
							TRANSITION_TYPES + " INTEGER, " +
							INITIAL_TRIGGER + " INTEGER, " +
							DWELL_TYPE + " INTEGER, " +
							LOITERING_DELAY + " INTEGER, " +
							NOTIFICATION_RESPONSIVENESS + " INTEGER," +
							LISTENER_CLASS + " TEXT);"
			};

			for(String statement : createDatabaseStatements)
			{
				db.execSQL(statement);
			}
		}
		catch(Throwable t)
		{
			databaseHelper.handleError(t);
		}
	}

	@Override
	public void onUpgrade(Database db, int oldVersion, int newVersion)
	{
		try
		{
			// A version change discards every stored geofence and its listener tag rather than
			// migrating them.
			db.execSQL("DROP TABLE IF EXISTS " + GEOFENCE_TABLE);

			onCreate(db);
		}
		catch(Throwable t)
		{
			databaseHelper.handleError(t);
		}
	}

	@Override
	public void onDowngrade(Database db, int oldDbVersion, int newDbVersion)
	{
		try
		{
			db.execSQL("DROP TABLE IF EXISTS " + GEOFENCE_TABLE);

			onCreate(db);
		}
		catch(Throwable t)
		{
			databaseHelper.handleError(t);
		}
	}

	public void insertGeofences(Collection<GeofenceData> geofenceList, final String callerClass)
	{
		try
		{
			Database db = getDatabase();

			// All rows from one call are committed in a single transaction, each tagged with the
			// same caller class name.
			db.beginTransaction();
			for(GeofenceData data : geofenceList)
			{
				ContentValues cv = toContentValues(data);
				cv.put(LISTENER_CLASS, callerClass);
				db.insert(GEOFENCE_TABLE, cv);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			databaseHelper.release();
		}
		catch(Throwable t)
		{
			databaseHelper.handleError(t);
		}
	}

	protected void removeGeofences(Collection<GeofenceData> geofences)
	{
		try
		{
			Database db = getDatabase();

			db.beginTransaction();
			// Builds an IN list from the escaped request ids: for example, ids a and o'b give IN
			// ('a', 'o''b'). Every matching row is deleted, duplicates included.
			db.execSQL(String.format("DELETE FROM %s WHERE %s IN ('%s');",
					GEOFENCE_TABLE,
					REQUEST_ID,
					TextUtils.join("', '", escapeValues(GeofenceUtils.toRequestIds(geofences)))));
			db.setTransactionSuccessful();
			db.endTransaction();
			databaseHelper.release();
		}
		catch(Throwable t)
		{
			databaseHelper.handleError(t);
		}
	}

	Collection<GeofenceData> getAllGeofences()
	{
		Cursor cursor = null;
		Collection<GeofenceData> data = null;
		try
		{
			Database db = getDatabase();
			cursor = db.queryAll(GEOFENCE_TABLE);
			data = readGeofences(cursor);
		}
		catch(Throwable t)
		{
			databaseHelper.handleError(t);
		}
		finally
		{

			// The cursor is closed and the database released whether or not the query succeeded;
			// on failure, data stays null and an empty list is returned.
			if(cursor != null)
			{
				cursor.close();
			}
			databaseHelper.release();
		}

		return data != null ? data : new ArrayList<GeofenceData>();
	}

	protected Map<String, Collection<String>> groupByListener(Collection<String> geofenceRequestIds)
	{
		Map<String, Collection<String>> result = new HashMap<>();
		for(String requestId : geofenceRequestIds)
		{
			// Runs one query per id. An id with no stored row, or whose lookup failed, yields null
			// and is skipped.
			String className = getListenerName(requestId);
			if(className != null)
			{
				if(!result.containsKey(className))
				{
					result.put(className, new ArrayList<String>());
				}
				result.get(className).add(requestId);
			}
		}

		return result;
	}

	public String getListenerName(String requestId)
	{
		Cursor cursor = null;
		String listenerName = null;
		try
		{
			Database db = getDatabase();
			cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s IN ('%s');",
					GEOFENCE_TABLE,
					REQUEST_ID,
					TextUtils.join("', '", escapeValues(Collections.singletonList(requestId)))));
			if(cursor.moveToFirst())
			{
				// Only the first row the cursor returns is read, so if one id was stored by two
				// callers, that row alone decides the owner.
				listenerName = cursor.getString(cursor.getColumnIndex(LISTENER_CLASS));
			}
		}
		catch(Throwable t)
		{
			databaseHelper.handleError(t);
		}
		finally
		{

			if(cursor != null)
			{
				cursor.close();
			}
			databaseHelper.release();
		}

		return listenerName;
	}

	public Collection<GeofenceData> getGeofencesByListener(String callerClass)
	{
		// Matches the listener class column against the single escaped class name.
		return queryGeofences(LISTENER_CLASS, Collections.singletonList(callerClass));
	}

	public Collection<GeofenceData> getGeofencesById(Collection<String> requestIds)
	{
		return queryGeofences(REQUEST_ID, requestIds);
	}

	private Collection<GeofenceData> queryGeofences(String paramName, Collection<?> paramValues)
	{
		Cursor cursor = null;
		Collection<GeofenceData> data = null;
		try
		{
			Database db = getDatabase();
			// paramName is inserted as it is, so it must be one of the column constants; only the
			// values are escaped.
			cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s IN ('%s');",
					GEOFENCE_TABLE,
					paramName,
					TextUtils.join("', '", escapeValues(paramValues))));
			// With no matching row, data stays null and becomes an empty list below, so callers
			// never receive null.
			if(cursor.moveToFirst())
			{
				data = readGeofences(cursor);
			}
		}
		catch(Throwable t)
		{
			databaseHelper.handleError(t);
		}
		finally
		{

			if(cursor != null)
			{
				cursor.close();
			}

			databaseHelper.release();
		}

		return data != null ? data : new ArrayList<GeofenceData>();
	}

	// Doubles single quotes so each value stays inside its quoted SQL literal
	private static List<String> escapeValues(Iterable<?> values)
	{
		List<String> escaped = new ArrayList<>();
		for(Object value : values)
		{
			// A null value becomes the text null through String.valueOf.
			escaped.add(String.valueOf(value).replace("'", "''"));
		}
		return escaped;
	}

	protected Database getDatabase()
	{
		Database db = databaseHelper.acquireDatabase();
		// The assert runs only when assertions are enabled, while the Validator call always runs.
		// Each acquire is paired with a databaseHelper.release() in the calling method.
		assert db != null;
		Validator.notNull(db.getSQLiteDatabase(), "InLocoGeofence Database");

		return db;
	}

	private static Collection<GeofenceData> readGeofences(Cursor cursor)
	{
		Collection<GeofenceData> data = new ArrayList<>();
		if(cursor.moveToFirst())
		{
			// Column indexes are looked up once before the loop. The listener class column is not
			// read, so the rebuilt GeofenceData carry no owner.
			int requestIdIdx = cursor.getColumnIndex(REQUEST_ID);
			int latitudeIdx = cursor.getColumnIndex(LATITUDE);
			int longitudeIdx = cursor.getColumnIndex(LONGITUDE);
			int radiusIdx = cursor.getColumnIndex(RADIUS);
			int expirationDateIdx = cursor.getColumnIndex(EXPIRATION_DATE);
			int transitionTypesIdx = cursor.getColumnIndex(TRANSITION_TYPES);
			int initialTriggerIdx = cursor.getColumnIndex(INITIAL_TRIGGER);
			int dwellTypeIdx = cursor.getColumnIndex(DWELL_TYPE);
			int loiteringDelayIdx = cursor.getColumnIndex(LOITERING_DELAY);
			int notificationResponsivenessIdx = cursor.getColumnIndex(NOTIFICATION_RESPONSIVENESS);

			do
			{
				GeofenceData.Builder builder = GeofenceData.builder();
				builder.setRequestId(cursor.getString(requestIdIdx));
				builder.setLatitude(cursor.getDouble(latitudeIdx));
				builder.setLongitude(cursor.getDouble(longitudeIdx));
				builder.setRadius(cursor.getDouble(radiusIdx));
				builder.setExpirationTime(cursor.getLong(expirationDateIdx));
				builder.setTransitionTypes(cursor.getInt(transitionTypesIdx));
				builder.setInitialTrigger(cursor.getInt(initialTriggerIdx));
				builder.setDwellType(cursor.getInt(dwellTypeIdx));
				builder.setLoiteringDelay(cursor.getInt(loiteringDelayIdx));
				builder.setNotificationResponsiveness(cursor.getInt(notificationResponsivenessIdx));
				data.add(builder.build());
			}
			while(cursor.moveToNext());
		}
		return data;
	}

	static ContentValues toContentValues(GeofenceData geofenceData)
	{
		ContentValues cv = new ContentValues();
		// The listener class column is left for insertGeofences to add.
		cv.put(REQUEST_ID, geofenceData.getRequestId());
		cv.put(LATITUDE, geofenceData.getLatitude());
		cv.put(LONGITUDE, geofenceData.getLongitude());
		cv.put(RADIUS, geofenceData.getRadius());
		cv.put(EXPIRATION_DATE, geofenceData.getExpirationTime());
		cv.put(TRANSITION_TYPES, geofenceData.getTransitionTypes());
		cv.put(INITIAL_TRIGGER, geofenceData.getInitialTrigger());
		cv.put(DWELL_TYPE, geofenceData.getDwellType());
		cv.put(LOITERING_DELAY, geofenceData.getLoiteringDelay());
		cv.put(NOTIFICATION_RESPONSIVENESS, geofenceData.getNotificationResponsiveness());

		return cv;
	}

	public static GeofenceDatabase getInstance(Context context, final Thread.UncaughtExceptionHandler handler)
	{
		// A factory registered in ServiceRegistry for this class replaces the default construction
		// and gets the same context and handler.
		Providers.HandlerFactory factory = (Providers.HandlerFactory) ServiceRegistry.get(GeofenceDatabase.class);

		return factory == null ? new GeofenceDatabase(context, handler) : (GeofenceDatabase) factory.create(context, handler);
	}
}
