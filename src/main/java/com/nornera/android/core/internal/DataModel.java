/*
 * Base class for persisted models: state is reset and then restored from storage at construction,
 * and wiped on a successful clear. Subclasses supply resetState, and the two keyed fields hold the
 * last update time and a sync interval that defaults to one day.
 */
package com.nornera.android.core.internal;

import android.content.Context;

import com.nornera.android.core.log.Logger;

import java.util.concurrent.TimeUnit;

public abstract class DataModel extends Persistable{

    private static final long SERIAL_VERSION_UID = -7908965762669227298L;

    public static final String logTag = Logger.getTag(DataModel.class);

    private static final boolean persistent = true;

    protected static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    public DataModel(Context context, int modelCode) {
        super(modelCode, persistent);

        // resetState runs before restore, so restored values override the reset ones instead of
        // the reverse.
        resetState();

        restore(context);
    }

    @Override
    public boolean clear(Context context) {
        boolean success = super.clear(context);
        // Only a successful clear zeroes lastUpdateTimestamp and resets the state; after a failed
        // clear the in-memory values stay as they were.
        if (success) {
            lastUpdateTimestamp = 0;
            resetState();
        }

        return success;
    }

    public abstract void resetState();

    @JsonModel.ConfigKey(key = "lst_up_ts")
    public long lastUpdateTimestamp;

    @JsonModel.ConfigKey(key = "su_time")
    public long syncTime = ONE_DAY_MILLIS;
}
