/*
 * Value type describing one network connection observation: a type code, a state code, and
 * optional Wi-Fi, mobile and timestamp details. Static factories fill in the fields for Wi-Fi,
 * mobile or bare type-and-state events. stateOf and typeOf translate Android NetworkInfo into the
 * internal codes, and toMap turns the event into a serializable payload that leaves out fields
 * that were never set. equals and hashCode cover every field, including the timestamp.
 */
package com.nornera.android.location.internal;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nornera.android.core.util.Validator;
import com.nornera.android.location.LocationEventPayload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkConnectionEvent implements LocationEventPayload
{
	/**
	 * Connects to Wi-Fi network.
	 */
	static final int CONNECTION_TYPE_WIFI = 2;

	/**
	 * Connects to Bluetooth network.
	 */
	static final int CONNECTION_TYPE_BLUETOOTH = 4;

	/**
	 * No internet connection.
	 */
	static final int CONNECTION_TYPE_NONE = 1;

	/**
	 * Connects to mobile network.
	 */
	static final int CONNECTION_TYPE_MOBILE = 3;

	/**
	 * Disconnected from internet.
	 */
	static final int CONNECTION_STATE_DISCONNECTED = 7;

	/**
	 * Connection state is unknown.
	 */
	static final int CONNECTION_STATE_UNKNOWN = 5;

	/**
	 * Connected to internet.
	 */
	static final int CONNECTION_STATE_CONNECTED = 6;

	private int connectionType;

	private int connectionState;

	private String ssid;

	private int linkSpeed;

	private List<String> networkOperators;

	private String subtype;

	private long timestamp;

	/**
	 * The defaults are NONE and unknown, which ConnectivityTracker.fallbackEvent relies on when it
	 * reads a fresh event's type.
	 */
	public NetworkConnectionEvent()
	{
		this.connectionType = CONNECTION_TYPE_NONE;
		this.connectionState = CONNECTION_STATE_UNKNOWN;
	}

	/**
	 * The bssid argument is stored in the ssid field, so toMap reports it under the "ssid" key and
	 * toString reports it as identifier.
	 */
	public static NetworkConnectionEvent ofWifi(int connectionState, String bssid, int linkSpeed)
	{
		NetworkConnectionEvent networkEvent = new NetworkConnectionEvent();
		networkEvent.connectionType = CONNECTION_TYPE_WIFI;
		networkEvent.connectionState = connectionState;
		networkEvent.ssid = bssid;
		networkEvent.linkSpeed = linkSpeed;
		return networkEvent;
	}

	/**
	 * The carrier list is kept by reference; toMap copies it into a new ArrayList when it builds
	 * the payload.
	 */
	public static NetworkConnectionEvent ofMobile(int connectionState, String subtypeName, List<String> carrierNames)
	{
		NetworkConnectionEvent networkEvent = new NetworkConnectionEvent();
		networkEvent.connectionType = CONNECTION_TYPE_MOBILE;
		networkEvent.connectionState = connectionState;
		networkEvent.subtype = subtypeName;
		networkEvent.networkOperators = carrierNames;
		return networkEvent;
	}

	/**
	 * Sets only type and state; any int is accepted, so unrecognized codes are stored as given.
	 */
	public static NetworkConnectionEvent ofConnectionState(int networkType, int networkState)
	{
		NetworkConnectionEvent networkEvent = new NetworkConnectionEvent();
		networkEvent.connectionType = networkType;
		networkEvent.connectionState = networkState;
		return networkEvent;
	}

	public Map<String, Serializable> toMap()
	{
		Map<String, Serializable> details = new HashMap<>();

		// Optional fields are added only when set: a link speed above 0, and a non-empty ssid,
		// subtype and operator list.
		if(this.linkSpeed > 0)
		{
			details.put("link_speed", this.linkSpeed);
		}

		if(!Validator.isNullOrEmpty(this.ssid))
		{
			details.put("ssid", this.ssid);
		}

		if(!Validator.isNullOrEmpty(this.subtype))
		{
			details.put("subtype", this.subtype);
		}

		if(!Validator.isNullOrEmpty(this.networkOperators))
		{
			// The list is copied into an ArrayList because the map's values must be Serializable
			// and the List interface is not.
			details.put("network_operator_list", new ArrayList<>(this.networkOperators));
		}

		// A type outside the four constants adds no connection_type key, and an unlisted state
		// likewise adds no connection_state. For example, WIFI, connected and link speed 72 give
		// {link_speed=72, connection_type=wifi, connection_state=connected}.
		switch(this.connectionType)
		{
			case CONNECTION_TYPE_BLUETOOTH:
				details.put("connection_type", "bluetooth");
				break;
			case CONNECTION_TYPE_WIFI:
				details.put("connection_type", "wifi");
				break;
			case CONNECTION_TYPE_MOBILE:
				details.put("connection_type", "mobile");
				break;
			case CONNECTION_TYPE_NONE:
				details.put("connection_type", "no_connection");
				break;
		}

		switch(this.connectionState)
		{
			case CONNECTION_STATE_UNKNOWN:
				details.put("connection_state", "unknown");
				break;
			case CONNECTION_STATE_DISCONNECTED:
				details.put("connection_state", "disconnected");
				break;
			case CONNECTION_STATE_CONNECTED:
				details.put("connection_state", "connected");
				break;
		}

		return details;
	}

	static int stateOf(NetworkInfo networkInfo)
	{
		// A null info maps to unknown, and so do platform states other than CONNECTED and
		// DISCONNECTED, such as CONNECTING.
		if(networkInfo == null) { return CONNECTION_STATE_UNKNOWN; }

		NetworkInfo.State currentNetworkState = networkInfo.getState();

		if(currentNetworkState == NetworkInfo.State.CONNECTED)
		{
			return CONNECTION_STATE_CONNECTED;
		} else if(currentNetworkState == NetworkInfo.State.DISCONNECTED)
		{
			return CONNECTION_STATE_DISCONNECTED;
		} else
		{
			return CONNECTION_STATE_UNKNOWN;
		}
	}

	static int typeOf(NetworkInfo networkInfo)
	{
		// A null info and platform types other than Wi-Fi, mobile and Bluetooth, such as Ethernet,
		// all map to NONE.
		if(networkInfo == null) { return CONNECTION_TYPE_NONE; }

		int currentNetworkType = networkInfo.getType();

		if(currentNetworkType == ConnectivityManager.TYPE_WIFI)
		{
			return CONNECTION_TYPE_WIFI;
		} else if(currentNetworkType == ConnectivityManager.TYPE_MOBILE)
		{
			return CONNECTION_TYPE_MOBILE;
		} else if(currentNetworkType == ConnectivityManager.TYPE_BLUETOOTH)
		{
			return CONNECTION_TYPE_BLUETOOTH;
		} else
		{
			return CONNECTION_TYPE_NONE;
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o) { return true; }
		if(o == null || getClass() != o.getClass()) { return false; }

		NetworkConnectionEvent that = (NetworkConnectionEvent) o;

		if(connectionType != that.connectionType) { return false; }
		if(connectionState != that.connectionState) { return false; }
		if(linkSpeed != that.linkSpeed) { return false; }
		// The timestamp is part of equality, so two events that differ only in timestamp are not
		// equal.
		if(timestamp != that.timestamp) { return false; }
		if(ssid != null ? !ssid.equals(that.ssid) : that.ssid != null) { return false; }
		if(networkOperators != null ? !networkOperators.equals(that.networkOperators) : that.networkOperators != null)
		{
			return false;
		}
		return subtype != null ? subtype.equals(that.subtype) : that.subtype == null;

	}

	@Override
	public int hashCode()
	{
		// Combines the same seven fields as equals with the usual multiplier of 31, which keeps
		// hashCode consistent with equals; the long timestamp is folded by XOR of its two halves.
		int result = connectionType;
		result = 31 * result + connectionState;
		result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
		result = 31 * result + linkSpeed;
		result = 31 * result + (networkOperators != null ? networkOperators.hashCode() : 0);
		result = 31 * result + (subtype != null ? subtype.hashCode() : 0);
		result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
		return result;
	}

	@Override
	public String toString()
	{
		// Prints the type and state names, plus ssid, operators and subtype when they are
		// non-null; link speed and timestamp are left out.
		return "NetworkConnectionEvent{" +
				"connectionType=" + connectionTypeName() +
				", connectionState=" + connectionStateName() +
				(ssid != null ? ", identifier=" + ssid : "") +
				(networkOperators != null ? ", networkOperators=" + networkOperators : "") +
				(subtype != null ? ", subtype=" + subtype : "") +
				'}';
	}

	private String connectionStateName()
	{
		if(connectionState == CONNECTION_STATE_UNKNOWN)
		{
			return "UNKNOWN";
		}
		// Any state other than unknown and connected prints DISCONNECTED.
		return (connectionState == CONNECTION_STATE_CONNECTED) ? "CONNECTED" : "DISCONNECTED";
	}

	private String connectionTypeName()
	{
		if(connectionType == CONNECTION_TYPE_NONE)
		{
			return "NONE";
		}
		if(connectionType == CONNECTION_TYPE_WIFI)
		{
			return "WIFI";
		}
		// Any type other than NONE, WIFI and MOBILE prints BLUETOOTH.
		return (connectionType == CONNECTION_TYPE_MOBILE) ? "MOBILE" : "BLUETOOTH";
	}

	int getConnectionType()
	{
		return connectionType;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
}
