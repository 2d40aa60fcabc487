/*
 * A read-only snapshot of one Wi-Fi scan entry, built from an Android ScanResult through
 * NetworkScanResultBuilder. fromScanResult lowercases the BSSID and sets authenticationEnabled
 * when the capabilities contain WPA or WEP. On Android 17 and above it adds a wall-clock
 * timestamp, and on 23 and above a venue name. equals and hashCode cover every field, including
 * capabilities and the optional ones.
 */
package com.nornera.android.location.internal;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.os.SystemClock;

import com.nornera.android.core.util.Validator;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkScanResult
{

	/**
	 * find() is used rather than a full match, so a capabilities string containing WPA2 anywhere
	 * still matches through WPA.
	 */
	static final Pattern SECURITY_PATTERN = Pattern.compile("(WPA)|(WEP)");

	private String ssid;
	private String bssid;
	private String capabilities;
	private int level;
	private int frequency;
	private boolean connected;
	/**
	 * Boxed so null can mean no timestamp was recorded, which hasTimestamp reports.
	 */
	private Long timestamp;
	private boolean authenticationEnabled;
	private String venueName;

	private NetworkScanResult(NetworkScanResultBuilder builder)
	{
		this.ssid = builder.ssid;
		this.bssid = builder.bssid;
		this.capabilities = builder.capabilities;
		this.level = builder.level;
		this.frequency = builder.frequency;
		this.connected = builder.connected;
		this.authenticationEnabled = builder.authenticationEnabled;
		this.venueName = builder.venueName;
		this.timestamp = builder.timestamp;
	}

	@SuppressLint("NewApi")
	public static NetworkScanResult fromScanResult(ScanResult scanResult, boolean isConnected)
	{
		// The BSSID is lowercased with Locale.US, so equality does not depend on letter case or
		// device locale. A null BSSID stays null.
		NetworkScanResultBuilder networkBuilder = new NetworkScanResultBuilder()
				.setSsid(scanResult.SSID)
				.setBssid(scanResult.BSSID != null ? scanResult.BSSID.toLowerCase(Locale.US) : null)
				.setCapabilities(scanResult.capabilities)
				.setLevel(scanResult.level)
				.setFrequency(scanResult.frequency)
				.setConnected(isConnected)
				.setAuthenticationEnabled(matchesPattern(scanResult.capabilities, SECURITY_PATTERN));

		if (supportsTimestamp())
		{
			// ScanResult timestamp is given in microseconds since boot
			networkBuilder.setTimestamp(toWallClockMillis(scanResult.timestamp));
		}
		if (supportsVenueName())
		{
			// String.valueOf turns a null venue name into the text "null" rather than null.
			networkBuilder.setVenueName(String.valueOf(scanResult.venueName));
		}

		return networkBuilder.build();
	}

	public String getSsid()
	{
		return ssid;
	}

	public String getBssid()
	{
		return bssid;
	}

	public int getLevel()
	{
		return level;
	}

	public boolean isConnected()
	{
		return connected;
	}

	public boolean isAuthenticationEnabled()
	{
		return authenticationEnabled;
	}

	public Long getTimestamp()
	{
		return timestamp;
	}

	public String getVenueName()
	{
		return venueName;
	}

	public boolean hasTimestamp()
	{
		return timestamp != null;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{ return true; }
		if (o == null || getClass() != o.getClass())
		{ return false; }

		NetworkScanResult that = (NetworkScanResult) o;

		if (level != that.level)
		{ return false; }
		if (frequency != that.frequency)
		{ return false; }
		if (connected != that.connected)
		{ return false; }
		if (authenticationEnabled != that.authenticationEnabled)
		{ return false; }
		if (ssid != null ? !ssid.equals(that.ssid) : that.ssid != null)
		{ return false; }
		if (bssid != null ? !bssid.equals(that.bssid) : that.bssid != null)
		{ return false; }
		if (capabilities != null ? !capabilities.equals(that.capabilities) : that.capabilities != null)
		{ return false; }
		if (venueName != null ? !venueName.equals(that.venueName) : that.venueName != null)
		{ return false; }
		// Timestamps compare by value, so two otherwise identical entries recorded at different
		// times are unequal.
		return !(timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null);

	}

	@Override
	public int hashCode()
	{
		int result = ssid != null ? ssid.hashCode() : 0;
		result = 31 * result + (bssid != null ? bssid.hashCode() : 0);
		result = 31 * result + (capabilities != null ? capabilities.hashCode() : 0);
		result = 31 * result + level;
		result = 31 * result + frequency;
		result = 31 * result + (connected ? 1 : 0);
		result = 31 * result + (authenticationEnabled ? 1 : 0);
		result = 31 * result + (venueName != null ? venueName.hashCode() : 0);
		result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		// capabilities is left out of this text, though it counts in equals.
		return "NetworkScanResult{" +
				"ssid='" + ssid + '\'' +
				", bssid='" + bssid + '\'' +
				", level=" + level +
				", frequency=" + frequency +
				", connected=" + connected +
				", timestamp=" + timestamp +
				", authenticationEnabled=" + authenticationEnabled +
				", venueName=" + venueName +
				'}';
	}

	/**
	 * Converts boot-relative microseconds to epoch milliseconds by adding the current gap between
	 * wall clock and elapsedRealtime. Example: 5000000 µs is 5000 ms. With currentTimeMillis
	 * 900000 and elapsedRealtime 10000 the offset is 890000, giving 895000.
	 */
	private static long toWallClockMillis(long timestamp)
	{
		long millisOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
		long millis = TimeUnit.MICROSECONDS.toMillis(timestamp);
		return millis + millisOffset;
	}

	/**
	 * Null input gives false rather than throwing.
	 */
	static boolean matchesPattern(String value, Pattern pattern)
	{
		if (value != null)
		{
			Matcher matcher = pattern.matcher(value);
			return (matcher.find());
		}
		else { return false; }
	}

	private static boolean supportsTimestamp()
	{
		return Validator.isAboveOrEqualsAndroid17();
	}

	private static boolean supportsVenueName()
	{
		return Validator.isAboveOrEqualsAndroid23();
	}

	/**
	 * Fields left unset keep Java defaults: null strings, zero numbers, false flags and a null
	 * timestamp.
	 */
	public static class NetworkScanResultBuilder
	{
		private String ssid;
		private String bssid;
		private String capabilities;
		private int level;
		private int frequency;
		private boolean connected;
		private Long timestamp;
		private boolean authenticationEnabled;
		private String venueName;

		public NetworkScanResultBuilder setSsid(String ssid)
		{
			this.ssid = ssid;
			return this;
		}

		public NetworkScanResultBuilder setBssid(String bssid)
		{
			this.bssid = bssid;
			return this;
		}

		public NetworkScanResultBuilder setCapabilities(String capabilities)
		{
			this.capabilities = capabilities;
			return this;
		}

		public NetworkScanResultBuilder setLevel(int level)
		{
			this.level = level;
			return this;
		}

		public NetworkScanResultBuilder setFrequency(int frequency)
		{
			this.frequency = frequency;
			return this;
		}

		public NetworkScanResultBuilder setConnected(boolean connected)
		{
			this.connected = connected;
			return this;
		}

		public NetworkScanResultBuilder setAuthenticationEnabled(boolean authenticationEnabled)
		{
			this.authenticationEnabled = authenticationEnabled;
			return this;
		}

		public NetworkScanResultBuilder setVenueName(String venueName)
		{
			this.venueName = venueName;
			return this;
		}

		/**
		 * The value is boxed into the Long field, so once set, the timestamp cannot be reset to
		 * null through this builder.
		 */
		public NetworkScanResultBuilder setTimestamp(long timestamp)
		{
			this.timestamp = timestamp;
			return this;
		}

		public NetworkScanResult build()
		{
			return new NetworkScanResult(this);
		}
	}

}
