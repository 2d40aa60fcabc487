package com.nornera.android.location.internal;

import com.nornera.android.location.LocationModule;
import com.nornera.android.location.LocationStatus;
import com.nornera.android.location.ModuleListener;

import java.util.Collection;

/**
 * Adapts a ScanResultsEvent into onScanResults with its items and timestamp.
 */
public abstract class WifiScanResultsListener extends ModuleListener<ScanResultsEvent>
{

    public WifiScanResultsListener(LocationModule module)
    {
        super(module);
    }

    @Override
    public void onEvent(ScanResultsEvent event)
    {
        onScanResults(event.getItems(), event.getTimestamp());
    }

    @Override
    public void handleStatus(LocationStatus status)
    {
        onStatus(status);
    }

    /**
     * Invoked when a list of scan results is available.
     *
     * @param scanResults The detected scan results.
     * @param timestamp The timestamp of the detection.
     */
    public abstract void onScanResults(Collection<BluetoothResult> scanResults, long timestamp);

    /**
     * Invoked when an error occurs while requesting the scan results
     *
     * @param status the {@link LocationStatus} that details the occurred error
     * @see LocationStatus
     */
    public abstract void onStatus(LocationStatus status);
}
