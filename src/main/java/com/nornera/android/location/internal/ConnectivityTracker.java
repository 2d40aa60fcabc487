/*
 * Watches network connectivity and cell towers and publishes what it sees both to the module host
 * and to an analytics listener. start registers a broadcast receiver for connectivity changes;
 * each broadcast is handed to the host, turned into a NetworkConnectionEvent and passed to
 * publishEvent, which stamps it and stores it as lastEvent when it differs from the previous one.
 * refresh and stop also take a cell-tower snapshot, which is published as a CellSignalEvent when
 * it is non-empty. The registered flag pairs registration with unregistration.
 */
package com.nornera.android.location.internal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.internal.TestAccessible;
import com.nornera.android.core.profile.Device;
import com.nornera.android.location.LocationModule;
import com.nornera.android.location.LocationModuleHost;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class ConnectivityTracker extends LocationModule
{
	private static final String LOG_TAG = Logger.createTag(ConnectivityTracker.class);

	ConnectivityReceiver receiver;
	@TestAccessible
	private NetworkConnectionEvent lastEvent;
	private boolean registered;
	private ConnectivityManager connectivityManager;
	private AnalyticsEventListener listener;
	private WifiDetailsProvider wifiProvider;

	public ConnectivityTracker(Context context, LocationModuleHost host)
	{
		super(host);
		AppContext.set(context);
		this.receiver = new ConnectivityReceiver();
		this.listener = SdkLocator.getLocationService();
		this.wifiProvider = SdkLocator.getDeviceState();
	}

	@Override
	public void start()
	{
		super.start();
		// The manager is obtained only here, so before start getActiveNetworkInfo returns null and
		// refresh reports a NONE event with unknown state.
		connectivityManager = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		registerReceiver2();
	}

	@Override
	public void refresh()
	{
		refreshCells();
		// publishEvent compares against lastEvent and updates it, so only real changes are published.
		publishEvent(buildEvent(getActiveNetworkInfo()));
	}

	@Override
	public void stop()
	{
		refreshCells();
		unregisterReceiver2();
		notifyStopped();
	}

	@Override
	public void release()
	{
		unregisterReceiver2();
	}

	private void registerReceiver2()
	{
		IntentFilter connectivityChangeFilter = new IntentFilter();
		connectivityChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Passing the worker's handler makes onReceive run on that handler's thread rather than
		// the main thread.
		AppContext.get().registerReceiver(receiver, connectivityChangeFilter, "", host.getWorker(this).getHandler());
		registered = true;
	}

	private void unregisterReceiver2()
	{
		// Android throws if a receiver that is not registered is unregistered, so the flag lets
		// stop and release both be called, in either order, without a second unregister.
		if(registered)
		{
			AppContext.get().unregisterReceiver(receiver);
			registered = false;
		}
	}

	protected NetworkInfo getActiveNetworkInfo()
	{
		// Returns null when the manager is missing or the app lacks network-state access; callers
		// treat null as no connection.
		if(connectivityManager == null || !LocationUtils.canAccessNetworkState(AppContext.get())) { return null; }

		return connectivityManager.getActiveNetworkInfo();
	}

	private NetworkConnectionEvent buildEvent(NetworkInfo networkInfo)
	{
		NetworkConnectionEvent event;
		int connectionType = NetworkConnectionEvent.typeOf(networkInfo);
		int connectionState = NetworkConnectionEvent.stateOf(networkInfo);
		Context context = AppContext.get();

		// For Wi-Fi, a missing snapshot leaves bssid null and linkSpeed 0, and toMap then omits
		// both from the payload.
		if(connectionType == NetworkConnectionEvent.CONNECTION_TYPE_WIFI)
		{
			WifiInfoSnapshot snapshot = wifiProvider.getWifiInfo();
			String bssid = null;

			int linkSpeed = 0;
			if(snapshot != null)
			{
				bssid = snapshot.getBssid();
				linkSpeed = snapshot.getLinkSpeed();
			}

			event = NetworkConnectionEvent.ofWifi(
					connectionState,
					bssid,
					linkSpeed);
		} else if(connectionType == NetworkConnectionEvent.CONNECTION_TYPE_MOBILE)
		{
			// networkInfo cannot be null here, because typeOf returns MOBILE only for a non-null
			// info.
			event = NetworkConnectionEvent.ofMobile(
					connectionState,
					networkInfo.getSubtypeName(),
					Device.getNetworkCarrierName((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)));
		} else
		{
			// Every other case, including a null info (NONE, unknown) and Bluetooth, carries only
			// type and state.
			event = NetworkConnectionEvent.ofConnectionState(connectionType, connectionState);
		}
		return event;
	}

	private void publishEvent(NetworkConnectionEvent event)
	{
		if(event != null && !event.equals(lastEvent))
		{
			// The timestamp is set only on events that are published, after the comparison with
			// lastEvent.
			event.setTimestamp(SdkLocator.getConnectivity().currentTimeMillis());
			lastEvent = event;
			host.publish(event);
			listener.onConnectionEvent(event);
		}
	}

	private void publishCells(CellSignalEvent event)
	{
		if(event != null)
		{
			host.publish(event);
			listener.onMobileNetworkInfo(event.getCellTowers());
		}
	}

	private NetworkConnectionEvent fallbackEvent()
	{
		int eventConnectionType = new NetworkConnectionEvent().getConnectionType();
		int lastEventConnectionType = (lastEvent != null ? lastEvent.getConnectionType() : NetworkConnectionEvent.CONNECTION_TYPE_NONE);
		int newConnectionType;

		int newConnectionState = NetworkConnectionEvent.CONNECTION_STATE_UNKNOWN;
		// A freshly constructed event always has type NONE, so this branch turns a lost connection
		// into a disconnected event of the last known type. For example, a lastEvent of WIFI (2)
		// yields WIFI with state DISCONNECTED (7), while no previous event yields NONE with state
		// unknown.
		if(eventConnectionType == NetworkConnectionEvent.CONNECTION_TYPE_NONE &&
				lastEventConnectionType != NetworkConnectionEvent.CONNECTION_TYPE_NONE)
		{
			newConnectionType = lastEventConnectionType;
			newConnectionState = NetworkConnectionEvent.CONNECTION_STATE_DISCONNECTED;
		} else
		{
			newConnectionType = eventConnectionType;
		}
		return NetworkConnectionEvent.ofConnectionState(newConnectionType, newConnectionState);
	}

	@SuppressLint("ObsoleteSdkInt")
	private void refreshCells()
	{
		// Cell collection is best effort; any failure drops this snapshot silently.
		try
		{
			if(canCollectCells())
			{
				Collection<CellTowerInfo> cellTowers = getCellInfos();

				if(cellTowers != null && !cellTowers.isEmpty())
				{
					publishCells(new CellSignalEvent(cellTowers));
				}
			}
		} catch(Exception error)
		{

		}
	}

	@SuppressLint({"NewApi", "MissingPermission"})
	protected Collection<CellTowerInfo> getCellInfos() throws Exception
	{
		// The HashSet collapses towers that CellTowerInfo considers equal. An empty set is
		// returned when the telephony service or its cell list is unavailable.
		HashSet<CellTowerInfo> cellTowerInfos = new HashSet<>();

		TelephonyManager manager = (TelephonyManager) AppContext.get().getSystemService(Context.TELEPHONY_SERVICE);

		if(manager == null) { return cellTowerInfos; }

		List<CellInfo> cellInfoList = manager.getAllCellInfo();

		if(cellInfoList == null) { return cellTowerInfos; }

		for(CellInfo cellInfo : cellInfoList)
		{
			CellTowerInfo cellTowerInfo;
			if(cellInfo instanceof CellInfoGsm)
			{
				cellTowerInfo = new CellTowerInfo((CellInfoGsm) cellInfo);
			} else if(cellInfo instanceof CellInfoLte)
			{
				cellTowerInfo = new CellTowerInfo((CellInfoLte) cellInfo);
			} else if(cellInfo instanceof CellInfoWcdma)
			{
				cellTowerInfo = new CellTowerInfo((CellInfoWcdma) cellInfo);
			} else
			{
				// Unsupported cell types are skipped; the remaining towers are still collected.
				continue;
			}

			// Towers that fail isValid are dropped, so the result may be smaller than the
			// platform's list.
			if(cellTowerInfo.isValid())
			{
				cellTowerInfos.add(cellTowerInfo);
			}
		}

		return cellTowerInfos;
	}

	@SuppressLint("ObsoleteSdkInt")
	protected boolean canCollectCells()
	{
		// getAllCellInfo exists from API 17 (JELLY_BEAN_MR1), and reading it here also requires
		// location and network-state permission.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
				LocationUtils.hasLocationPermission(AppContext.get()) &&
				LocationUtils.canAccessNetworkState(AppContext.get());
	}

	class ConnectivityReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			// The work is handed to host.post together with this tracker, so building and
			// publishing run wherever the host executes this module's tasks.
			host.post(ConnectivityTracker.this, new Runnable()
			{
				@Override
				public void run()
				{
					if(intent != null)
					{
						NetworkConnectionEvent event = null;

						final NetworkInfo networkInfo = getActiveNetworkInfo();
						// With an active network the event is built normally. With none, an event
						// is produced only if the broadcast reports no connectivity; otherwise
						// nothing is published.
						if(networkInfo != null)
						{
							event = buildEvent(networkInfo);
						} else if(intent.getBooleanExtra(
								ConnectivityManager.EXTRA_NO_CONNECTIVITY,
								false))
						{
							event = fallbackEvent();
						}

						if(event != null)
						{
							publishEvent(event);
						}
					}
				}
			});
		}
	}
}
