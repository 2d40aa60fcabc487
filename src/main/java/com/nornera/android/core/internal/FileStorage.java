package com.nornera.android.core.internal;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 *  A {@link Clock} implementation that uses the system elapsed time offset to maintain correct timings if the system clock is altered.
 */
public class FileStorage implements Clock
{
	// Constants
	final static String serverTimeKey = "server_time_field";

    /**
     * Keys holding the sync point; a missing or 0 value means no sync.
     */
    final static String elapsedTimeKey = "system_elapsed_time";

    /**
     * This key and systemCurrentTimeKey are never written here, only removed in saveSyncState.
     */
    private static final String timeIntervalKey = "time_interval";

    private static final String systemCurrentTimeKey = "system_current_time";

    /**
     * 3 minutes = 180,000 ms of allowed drift before the synced estimate wins.
     */
    private static final long SYNC_INTERVAL_MS = TimeUnit.MINUTES.toMillis(3);

	// Stored sync status
	private AtomicLong elapsedAtSync;

	private AtomicLong serverTimeAtSync;

	/**
	 * True once state is in memory, whether set or loaded; it does not mean a server time exists.
	 */
	private AtomicBoolean synced;

	public FileStorage(Context context)
	{
		// Set up the application context
		AppContext.set(context);

		elapsedAtSync = new AtomicLong(0);
		serverTimeAtSync = new AtomicLong(0);
		synced = new AtomicBoolean(false);
	}

	@Override
	public void setServerTime(long timeInMillis)
	{
		// elapsedRealtime is unaffected by wall-clock changes, so it anchors the server time.
		long newElapsedTime = SystemClock.elapsedRealtime();
		this.elapsedAtSync.set(newElapsedTime);
		this.serverTimeAtSync.set(timeInMillis);
		this.synced.set(true);

		saveSyncState();
	}

    /**
     * Uses the time since boot compensate for any changes on the system clock
     */
    @Override
	public long getCurrentTime()
	{
        long systemReportedTime = System.currentTimeMillis();

		// Lazy load the synced time when needed
		if (!synced.get())
		{
			loadSyncState();
		}

        // Compensate for changes to the system clock
	    long syncedTime = getSyncedTime();
	    // Example: a device clock 200,000 ms away from the synced estimate exceeds 180,000, so the
	    // synced value is returned; within 3 minutes the device clock is kept.
	    if (syncedTime > 0 && Math.abs(systemReportedTime - syncedTime) > SYNC_INTERVAL_MS)
        {
            return syncedTime;
        }

        return systemReportedTime;
	}

	@Override
	public String getTimeZoneId()
	{
		return TimeZone.getDefault().getID();
	}

    /**
     * Uses the time since boot compensate for any changes on the system clock
     */
	private long getSyncedTime()
	{
		long elapsedTime = elapsedAtSync.get();
		long serverTime = serverTimeAtSync.get();

		if (elapsedTime == 0 || serverTime == 0)
		{
			return 0;
		}

		long timeSinceSync = SystemClock.elapsedRealtime() - elapsedTime;
        // A negative difference means the boot counter restarted, so the stored anchor no
        // longer applies.
        if (timeSinceSync >= 0)
        {
            return serverTime + timeSinceSync;
        }
        else
        {
            // Invalidate so on next load we get a new sync
            elapsedAtSync.set(0L);
            serverTimeAtSync.set(0L);
            saveSyncState();
            return 0;
        }
	}

	private void loadSyncState()
	{
		// Loaded at most once per instance, since synced is never reset; missing keys give 0, i.e.
		// unsynced.
		elapsedAtSync.set(getStorage().getLongOrDefault(elapsedTimeKey, 0L));

		serverTimeAtSync.set(getStorage().getLongOrDefault(serverTimeKey, 0L));

		this.synced.set(true);
	}

	private void saveSyncState()
	{
		getStorage().putLong(elapsedTimeKey, elapsedAtSync.get())
		        .putLong(serverTimeKey, serverTimeAtSync.get())
                .remove2(timeIntervalKey)
                .remove2(systemCurrentTimeKey)
		        .save();
	}

    private SharedPreferencesManager.PreferenceStore getStorage()
    {
        // Changing this store name would leave the persisted sync state unread.
        return SharedPreferencesManager.getInstance(AppContext.get())
                .getStore("com.nornera.android.core.util.time.TimeProvider");
    }
}
