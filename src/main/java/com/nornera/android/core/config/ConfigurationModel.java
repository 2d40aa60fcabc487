package com.nornera.android.core.config;

import android.content.Context;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.serialization.json.JsonableModel;
import com.nornera.android.core.serialization.json.PersistentJsonableModel;

import java.util.concurrent.TimeUnit;

/**
 * Persistent model whose stored values are restored over the subclass defaults when it is built.
 */
public abstract class ConfigurationModel extends PersistentJsonableModel
{
    @SuppressWarnings("unused")
    public static final String TAG = Logger.makeTag(ConfigurationModel.class);

    @JsonableModel.JsonField(key = "lst_up_ts")
    public long mLastUpdateTimestamp;

    @JsonableModel.JsonField(key = "su_time")
    public long mSelfUpdateInterval;

    protected static final long DEFAULT_SELF_UPDATE_TIME = TimeUnit.DAYS.toMillis(1);

    /**
     * Order matters: defaults are set by reset before restore, so any stored value overrides them
     * instead of being overwritten.
     */
    public ConfigurationModel(Context context, int persistentId)
    {
        super(persistentId, true);
        mSelfUpdateInterval = DEFAULT_SELF_UPDATE_TIME;
        reset();
        restore(context);
    }

    public abstract void reset();

    /**
     * Returns to defaults only when the stored data was removed; on failure the loaded values stay
     * as they were.
     */
    @Override
    public boolean clear(Context context)
    {
        boolean cleared = super.clear(context);

        if (cleared)
        {
            mLastUpdateTimestamp = 0;
            reset();
        }

        return cleared;
    }
}
