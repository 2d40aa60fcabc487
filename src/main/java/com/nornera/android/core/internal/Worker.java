/*
 * Contract for a periodic job; SyncWorker implements it, and DataSyncController holds one.
 */
package com.nornera.android.core.internal;

public interface Worker
{
    void start();

    void setIntervalMillis(long timeMillis);

    void cancel();
}
