/*
 * Base listener for Wi-Fi scan batches. onEvent casts each payload and passes it through
 * dispatchBatch to onScanBatch, while statuses go to onStatus.
 */
package com.nornera.android.location.internal;

import com.nornera.android.location.LocationEventPayload;
import com.nornera.android.location.LocationModule;
import com.nornera.android.location.LocationStatus;
import com.nornera.android.location.ModuleListener;

public abstract class WifiScanListener extends ModuleListener
{

    @Override
    public void onEvent(LocationEventPayload payload)
    {
        // ModuleListener is used raw here, so a payload of any other type fails the cast with
        // ClassCastException.
        dispatchBatch((WifiScanBatchEvent) payload);
    }

    public WifiScanListener(LocationModule module)
    {
        super(module);
    }

    public void dispatchBatch(WifiScanBatchEvent batch)
    {
        onScanBatch(batch);
    }

    @Override
    public void handleStatus(LocationStatus status)
    {
        onStatus(status);
    }

    public abstract void onScanBatch(WifiScanBatchEvent batch);

    public abstract void onStatus(LocationStatus status);

}
