/*
 * Copies the connected network's WifiInfo field by field into a value object through
 * WifiInfoSnapshotBuilder. equals and hashCode compare all five fields, and toString labels the
 * object "WifiInfo".
 */
package com.nornera.android.location.internal;

import android.annotation.SuppressLint;
import android.net.wifi.WifiInfo;

public class WifiInfoSnapshot
{

	private String bssid;
	private String macAddress;
	private String ssid;
	/**
	 * Holds the RSSI in dBm taken from WifiInfo.getRssi.
	 */
	private int level;
	/**
	 * Link speed as reported by WifiInfo.getLinkSpeed, in Mbps.
	 */
	private int linkSpeed;

	private WifiInfoSnapshot(WifiInfoSnapshotBuilder builder)
	{
		this.bssid = builder.bssid;
		this.macAddress = builder.macAddress;
		this.ssid = builder.ssid;
		this.level = builder.level;
		this.linkSpeed = builder.linkSpeed;
	}

	@SuppressLint("HardwareIds")
	static WifiInfoSnapshot fromWifiInfo(WifiInfo wifiInfo)
	{
		return new WifiInfoSnapshotBuilder().setBssid(wifiInfo.getBSSID())
				.setMacAddress(wifiInfo.getMacAddress())
				.setSsid(wifiInfo.getSSID())
				.setLevel(wifiInfo.getRssi())
				.setLinkSpeed(wifiInfo.getLinkSpeed())
				.build();
	}

	public String getBssid()
	{
		return bssid;
	}

	public String getMacAddress()
	{
		return macAddress;
	}

	public int getLinkSpeed() { return linkSpeed; }

	public String getSsid()
	{
		return ssid;
	}

	public int getLevel()
	{
		return level;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{ return true; }
		if (o == null || getClass() != o.getClass())
		{ return false; }

		WifiInfoSnapshot that = (WifiInfoSnapshot) o;

		if (level != that.level)
		{ return false; }
		if (linkSpeed != that.linkSpeed)
		{ return false; }
		if (bssid != null ? !bssid.equals(that.bssid) : that.bssid != null)
		{ return false; }
		if (macAddress != null ? !macAddress.equals(that.macAddress) : that.macAddress != null)
		{ return false; }
		return !(ssid != null ? !ssid.equals(that.ssid) : that.ssid != null);

	}

	@Override
	public int hashCode()
	{
		int result = bssid != null ? bssid.hashCode() : 0;
		result = 31 * result + (macAddress != null ? macAddress.hashCode() : 0);
		result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
		result = 31 * result + level;
		result = 31 * result + linkSpeed;
		return result;
	}

	@Override
	public String toString()
	{
		return "WifiInfo{" +
				"bssid='" + bssid + '\'' +
				", macAddress='" + macAddress + '\'' +
				", ssid='" + ssid + '\'' +
				", level=" + level +
				", linkSpeed=" + linkSpeed +
				'}';
	}

	/**
	 * Fields left unset keep Java defaults: null strings and zero numbers.
	 */
	public static class WifiInfoSnapshotBuilder
	{
		private String bssid;
		private String macAddress;
		private String ssid;
		private int level;
		private int linkSpeed;

		public WifiInfoSnapshotBuilder setBssid(String bssid)
		{
			this.bssid = bssid;
			return this;
		}

		public WifiInfoSnapshotBuilder setLevel(int level)
		{
			this.level = level;
			return this;
		}

		public WifiInfoSnapshotBuilder setMacAddress(String macAddress)
		{
			this.macAddress = macAddress;
			return this;
		}

		public WifiInfoSnapshotBuilder setLinkSpeed(int linkSpeed)
		{
			this.linkSpeed = linkSpeed;
			return this;
		}

		public WifiInfoSnapshotBuilder setSsid(String ssid)
		{
			this.ssid = ssid;
			return this;
		}

		public WifiInfoSnapshot build()
		{
			return new WifiInfoSnapshot(this);
		}
	}
}
