package com.nornera.android.core.data.local.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nornera.android.core.util.TimeoutTimer;
import com.nornera.android.core.util.Validator;

import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class has the functionality of {@link android.database.sqlite.SQLiteOpenHelper}, plus the options to close the
 * database lazily.
 */
public class LazyCloseSQLiteOpenHelper
{

	/**
	 * Number of callers currently holding the database. The connection is opened when it goes from
	 * 0 to 1 and is closed only by the timed task or by closeNow when it is 0.
	 */
	private final AtomicInteger openCount = new AtomicInteger();
	private SQLiteDatabaseWrapper database;
	private TimeoutTimer timeoutTimer;
	private WeakReference<UncaughtExceptionHandler> errorHandlerRef;

	private Runnable closeTask = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				// Takes the same lock as openDatabase and closeDatabase, so the count check and
				// the close cannot interleave with a new open.
				synchronized (LazyCloseSQLiteOpenHelper.this)
				{
					Validator.notMainThread("Database methods should not be called on the main thread");

					// Only close if there are no db users
					if (openCount.intValue() == 0)
					{
						// Validate if there is a database active for this instance
						if (database != null && database.isOpen())
						{
							database.closeDatabase();
						}
					}
				}
			}
			catch (Throwable t)
			{
				onUnexpectedError(t);
			}
		}
	};

	/**
	 * The constructor
	 *
	 * @param context       Context to open the database
	 * @param name          Name of the database
	 * @param factory       Cursor factory for the database
	 * @param version       Version of the database
	 * @param errorHandler  Handler that receives unexpected errors, may be null
	 */
	public LazyCloseSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
									 int version, UncaughtExceptionHandler errorHandler)
	{
		database = new SQLiteDatabaseWrapper(context, name, factory, version);

		if (errorHandler != null)
		{
			errorHandlerRef = new WeakReference<UncaughtExceptionHandler>(errorHandler);
		}
	}

	public void setDatabaseListener(SQLiteDatabaseListener listener)
	{
		database.setDatabaseListener(listener);
	}

	/**
	 * @return the delay in seconds before an unused database is closed
	 */
	protected int getDelaySeconds()
	{
		return 60;
	}

	/**
	 * Opens the database for accessing the data
	 *
	 * @return the {@link SQLiteDatabaseWrapper}, returns null in case of error
	 */
	public synchronized SQLiteDatabaseWrapper openDatabase()
	{
		try
		{
			Validator.notMainThread("Database methods should not be called on the main thread");

			// Active database counter must be incremented atomically
			if (openCount.incrementAndGet() == 1)
			{
				try
				{
					database.openDatabase();
				}
				catch (Throwable t)
				{
					openCount.decrementAndGet();
					throw t;
				}
			}

			if (timeoutTimer != null)
			{
				timeoutTimer.stop();
			}

			// Each open restarts the countdown, so the connection closes only after
			// getDelaySeconds() with no further opens.
			timeoutTimer = new TimeoutTimer();

			timeoutTimer.start(closeTask, getDelaySeconds(), TimeUnit.SECONDS);

			return database;
		}
		catch (Throwable t)
		{
			// On a failure after the database was opened the counter stays incremented, so it can stay
			// one higher than the number of real holders and block the lazy close.
			onUnexpectedError(t);
		}
		return null;
	}

	/**
	 * Decrements the usage count; the database itself is closed later by the timeout task
	 */
	public synchronized void closeDatabase()
	{
		try
		{
			Validator.notMainThread("Database methods should not be called on the main thread");
			// Does not close anything; unmatched calls can drive the count below zero, which also
			// prevents closing.
			openCount.decrementAndGet();
		}
		catch (Throwable t)
		{
			onUnexpectedError(t);
		}
	}

	/**
	 * Immediate call to close the sql connection
	 */
	public void closeNow()
	{
		synchronized (this)
		{
			try
			{
				Validator.notMainThread("Database methods should not be called on the main thread");
				// Only close if there are no db users
				if (openCount.intValue() == 0)
				{
					if (database != null && database.isOpen())
					{
						database.closeDatabase();

						synchronized (this)
						{
							if (timeoutTimer != null)
							{
								timeoutTimer.stop();
							}
						}
					}
				}
			}
			catch (Throwable t)
			{
				onUnexpectedError(t);
			}
		}
	}

	/**
	 * The handler is held weakly; once it has been collected, errors are silently dropped.
	 */
	public final void onUnexpectedError(Throwable error)
	{
		if (errorHandlerRef != null)
		{
			UncaughtExceptionHandler errorHandler = errorHandlerRef.get();
			if (errorHandler != null)
			{
				errorHandler.uncaughtException(Thread.currentThread(), error);
			}
		}
	}

}
