/*
 * Watches battery-low/okay and power connect/disconnect broadcasts and turns each into a
 * BatteryEvent that is published on the host and passed to an analytics listener. onStart
 * subscribes to LocationUpdate events and registers both receivers, onPause removes the receivers,
 * onResume restores them and publishes the current state, and onStop publishes, unregisters and
 * releases. Broadcasts are posted back through the host, while LocationUpdate actions go through
 * handleAction. Every path re-reads the sticky battery-changed intent, and updateState publishes
 * only when the new event differs from the last one.
 */
package com.nornera.android.location.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationModule;
import com.nornera.android.location.LocationModuleHost;
import com.nornera.android.location.LocationUpdate;

public class BatteryMonitor extends LocationModule
{
    private static final String TAG = Logger.createTag(BatteryMonitor.class);

    BatteryLowReceiver        batteryLowReceiver;
    PowerConnectionReceiver   powerReceiver;

    /**
     * Track registration so unregisterReceivers never unregisters a receiver twice, which the
     * platform rejects with IllegalArgumentException; within this class both flags are set and
     * cleared together.
     */
    boolean                   batteryReceiverRegistered;
    boolean                   powerReceiverRegistered;

    /**
     * Last event published; updateState compares against it to suppress repeats.
     */
    BatteryEvent lastBatteryState;

    private AnalyticsEventListener configStore;

    private EventListener<LocationUpdate> batteryCallback;

    public BatteryMonitor(Context context, LocationModuleHost locationModuleHost)
    {
        super(locationModuleHost);

        // Must run before any AppContext.get call below or in the lifecycle methods.
        AppContext.initialize(context);

        batteryLowReceiver = new BatteryLowReceiver();
        powerReceiver = new PowerConnectionReceiver();

        configStore = SdkLocator.getLocationService();

        // Created once so onStop can unregister the same instance that onStart registered.
        batteryCallback = new EventListener<LocationUpdate>(this)
        {
            @Override
            public void onEvent(LocationUpdate locationUpdate)
            {
                handleAction(locationUpdate.getAction());
            }
        };
    }

    @Override
    public void onStart()
    {
        super.onStart();
        host.registerListener(LocationUpdate.class, batteryCallback);
        // Unlike onResume this does not check the flags, so a second onStart without an onPause or
        // onStop would register the receivers again.
        registerReceivers();
    }

    @Override
    public void onResume()
    {
        if (!batteryReceiverRegistered && !powerReceiverRegistered)
        {
            registerReceivers();
        }
        publishCurrentState();
    }

    @Override
    public void onStop()
    {
        // Publishes a final snapshot while the receivers are still registered, then tears down in
        // the reverse order of onStart before release.
        publishCurrentState();
        unregisterReceivers();
        host.unregisterListener(LocationUpdate.class, batteryCallback);
        release();
    }

    @Override
    public void onPause()
    {
        unregisterReceivers();
    }

    private void registerReceivers()
    {
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
        batteryFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        // Passing the worker's Handler makes onReceive run on that worker thread rather than the
        // main thread.
        AppContext.get().registerReceiver(batteryLowReceiver, batteryFilter, "", host.getWorker(this).getHandler());
        batteryReceiverRegistered = true;

        IntentFilter powerFilter = new IntentFilter();
        powerFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        AppContext.get().registerReceiver(powerReceiver, powerFilter, "", host.getWorker(this).getHandler());
        powerReceiverRegistered = true;
    }

    private void unregisterReceivers()
    {
        if (powerReceiverRegistered)
        {
            AppContext.get().unregisterReceiver(powerReceiver);
            powerReceiverRegistered = false;
        }
        if (batteryReceiverRegistered)
        {
            AppContext.get().unregisterReceiver(batteryLowReceiver);
            batteryReceiverRegistered = false;
        }
    }

    private void updateState(BatteryEvent newStatus)
    {
        // Null events are dropped, and only an event that differs from the last one is stored,
        // published and forwarded.
        boolean isSignificant = (newStatus != null && !newStatus.equals(lastBatteryState));
        if (isSignificant)
        {
            lastBatteryState = newStatus;
            host.publish(lastBatteryState);
            configStore.onBatteryEvent(newStatus);
        }
    }

    private void publishCurrentState()
    {
        updateState(new BatteryEvent(readBatteryInfo()));
    }

    protected BatteryInfo readBatteryInfo()
    {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery-changed broadcast returns the last
        // such intent without registering anything, or null if none has been sent.
        Intent batteryIntent = AppContext.get().registerReceiver(null, filter);
        if (batteryIntent != null)
        {
            return BatteryInfo.fromIntent(batteryIntent);
        }
        return null;
    }

    private void updatePower(int powerAction)
    {
        updateState(new BatteryEvent(readBatteryInfo()).setPowerState(powerAction));
    }

    private void updateBattery(int batteryAction)
    {
        updateState(new BatteryEvent(readBatteryInfo()).setBatteryState(batteryAction));
    }

    // Battery states: 1 low, 2 okay; power states: 3 connected, 4 disconnected
    void handleAction(String action)
    {
        // Null or unrelated actions do nothing; each pair of actions shares a branch, and the
        // ternary picks the code, so ACTION_BATTERY_OKAY gives 2 and ACTION_BATTERY_LOW gives 1.
        if (action != null)
        {
            switch (action)
            {
                case Intent.ACTION_BATTERY_LOW:
                case Intent.ACTION_BATTERY_OKAY:
                    updateBattery(action.equals(Intent.ACTION_BATTERY_OKAY) ? 2 : 1);
                    break;


                case Intent.ACTION_POWER_CONNECTED:
                case Intent.ACTION_POWER_DISCONNECTED:
                    updatePower(action.equals(Intent.ACTION_POWER_CONNECTED) ? 3 : 4);
                    break;

            }
        }
    }

    class BatteryLowReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, final Intent intent)
        {
            // The work is posted through the host for this module, so updateBattery runs there
            // rather than inside onReceive.
            host.post(BatteryMonitor.this, new Runnable()
            {
                @Override
                public void run()
                {
                    if (intent != null)
                    {
                        // The filter only admits low and okay, so any action other than low is
                        // treated as okay (2).
                        int action = Intent.ACTION_BATTERY_LOW.equals(intent.getAction()) ? 1 : 2;
                        updateBattery(action);
                    }
                }
            });

        }
    }

    class PowerConnectionReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, final Intent intent)
        {
            host.post(BatteryMonitor.this, new Runnable()
            {
                @Override
                public void run()
                {
                    if (intent != null)
                    {
                        // Only connected and disconnected pass the filter, so anything but
                        // connected maps to 4.
                        int action = Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()) ? 3 : 4;
                        updatePower(action);
                    }
                }
            });

        }
    }

}
