/*
 * Two callbacks for a periodic worker: SyncWorker calls onTick on each run and onError with
 * anything thrown.
 */
package com.nornera.android.core.internal;

public interface DataLifecycle
{
    void onTick();

    void onError(Throwable error);
}
