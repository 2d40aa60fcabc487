/*
 * Persists wake-up timestamps in a preference store as a queue of strings under one key. Saving
 * turns each long into a string, and loading parses them back in the same order into a concurrent
 * queue.
 */
package com.nornera.android.core.internal;

import android.content.Context;

import com.nornera.android.core.AppContext;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WakeUpStore
{

    private static final String WAKE_UP_KEY = "wake_up_queue";

    public WakeUpStore(Context context)
    {
        AppContext.set(context);
    }

    public void saveWakeUps(Queue<Long> wakeUps)
    {
        Queue<String> savedWakeUps = new LinkedList<>();
        for (Long wakeUp : wakeUps)
        {
            savedWakeUps.add(String.valueOf(wakeUp));
        }

        getDb().putQueue(WAKE_UP_KEY, savedWakeUps)
                .save();
    }

    public Queue<Long> loadWakeUps()
    {
        Queue<Long> savedWakeUps = new ConcurrentLinkedQueue<>();
        // A missing key yields an empty list, so loading returns an empty queue.
        Queue<String> wakeUps = getDb().getQueueOrDefault(WAKE_UP_KEY, new LinkedList<String>());
        for(String wakeUp : wakeUps)
        {
            // A non-numeric entry throws NumberFormatException out of this method.
            savedWakeUps.add(Long.parseLong(wakeUp));
        }

        return savedWakeUps;
    }

    private SharedPreferencesManager.PreferenceStore getDb()
    {
        // On IllegalArgumentException the store is requested once more. A second failure
        // propagates.
        try
        {
            return SharedPreferencesManager.getInstance(AppContext.get())
                    .getStore("com.nornera.android.core.util.wakeup.WakeUpDb");
        }
        catch (IllegalArgumentException e)
        {
            // Retry once
            return SharedPreferencesManager.getInstance(AppContext.get())
                    .getStore("com.nornera.android.core.util.wakeup.WakeUpDb");
        }
    }
}
