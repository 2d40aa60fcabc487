/*
 * Forwards each Bluetooth LE scan callback (a single result, a batch, or a failure) to the wrapped
 * delegate. It does not call the delegate directly: every callback is wrapped in a Runnable and
 * handed to the owning module's host. The delegate therefore runs wherever that host runs the
 * module's work. Arguments are captured as finals and passed on unchanged.
 */
package com.nornera.android.location.internal;

import android.bluetooth.le.ScanResult;

import com.nornera.android.location.LocationModule;
import com.nornera.android.location.LocationModuleHost;

import java.util.List;

public class BleScanCallbackForwarder extends DelegatingScanCallback
{
    private LocationModule provider;

    private LocationModuleHost dispatcher;

    public BleScanCallbackForwarder(LocationModule provider)
    {
        this.provider = provider;
        // The host is read once from the provider here, and every later callback reuses it.
        this.dispatcher = provider.getHost();
    }


    @Override
    public void onScanResult(final int callbackType, final ScanResult result)
    {
        dispatcher.execute(provider, new Runnable()
        {
            @Override
            public void run()
            {
                delegate.onScanResult(callbackType, result);
            }
        });
    }

    @Override
    public void onBatchScanResults(final List<ScanResult> results)
    {
        dispatcher.execute(provider, new Runnable()
        {
            @Override
            public void run()
            {
                delegate.onBatchScanResults(results);
            }
        });
    }

    @Override
    public void onScanFailed(final int errorCode)
    {
        // Failures go through the same host as results, so the delegate sees all three kinds of
        // callback in one execution context.
        dispatcher.execute(provider, new Runnable()
        {
            @Override
            public void run()
            {
                delegate.onScanFailed(errorCode);
            }
        });

    }

}
