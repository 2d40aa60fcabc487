/*
 * Sends an ad's click and back-to-application tracking requests through the shared AdRequester and
 * mirrors each outcome to the AdEventListener and, for wrapped errors, the ErrorReporter.
 * reportClick stamps the click time, and reportBackToApplication refuses to send until that stamp
 * is set, then sends the time spent away. The stamp, ad and URLs can be saved to and restored from
 * a Bundle so the pairing survives activity recreation, while equality ignores the stamp.
 */
package com.nornera.android.ads.tracking;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.nornera.android.ads.core.AdRequester;
import com.nornera.android.ads.core.AdSdk;
import com.nornera.android.ads.core.ClickUrls;
import com.nornera.android.core.internal.DataException;
import com.nornera.android.core.internal.ResultCallback2;
import com.nornera.android.core.internal.WrappedException;
import com.nornera.android.core.log.ErrorReporter;
import com.nornera.android.core.log.Logger;

public class ClickTracker
{

	private static final String logTag = Logger.tagFor(ClickTracker.class);

	private Advertisement ad;
	private ClickUrls adClickUrls;
	private ErrorReporter logger;
	private AdEventListener reporter;
	private AdRequester requester;
	/**
	 * Milliseconds from SystemClock.elapsedRealtime at the last click; 0 means no click has been
	 * recorded.
	 */
	long clickTimestamp;

	public ClickTracker(Advertisement ad, ClickUrls adClickUrls)
	{
		this.ad = ad;
		this.adClickUrls = adClickUrls;
		logger = AdServiceLocator.getErrorReporter();
		reporter = AdServiceLocator.getAdEventListener();
		requester = AdServiceLocator.getAdRequester();
	}

	public void reportClick(Context context)
	{
		reportClick(context, null);
	}

	public void reportClick(Context context, final ResultCallback2<Void> callback)
	{
		try
		{
			// Stamped before the request, so back-to-application can still be measured even if the
			// click request later fails.
			clickTimestamp = SystemClock.elapsedRealtime();

			requester.request(ad.getClickUrl(), new ResultCallback2<Void>()
			{
				@Override
				public void onSuccess(Void aVoid)
				{
					// The listener gets the clock's current time at success, not the
					// elapsedRealtime stamp above.
					reporter.trackClick(ad, AdServiceLocator.getClock().now());
					if (callback != null)
					{
						callback.onSuccess(null);
					}
				}

				@Override
				public void onFailure(DataException dataException)
				{
					// Only wrapped exceptions go to the error reporter; other data errors reach
					// the listener and callback alone.
					if (dataException instanceof WrappedException)
					{
						logger.report(logTag, dataException, AdSdk.LOG_SOURCE);
					}
					reporter.trackClickError(ad, dataException);
					if (callback != null)
					{
						callback.onFailure(dataException);
					}

				}
			});
		}

		catch (Throwable throwable)
		{
			// Synchronous failures, such as a null ad, are reported and wrapped so the callback
			// still receives a DataException.
			logger.report(logTag, throwable, AdSdk.LOG_SOURCE);
			if (callback != null)
			{
				callback.onFailure(new WrappedException(throwable));
			}
		}
	}

	public void reportBackToApplication(Context context)
	{
		reportBackToApplication(context, null);
	}

	public void reportBackToApplication(Context context, final ResultCallback2<Void> callback)
	{
		try
		{
			// Without a prior click there is no start time; the callback gets onFailure, no
			// request is sent, and with no callback the call does nothing.
			if (clickTimestamp == 0)
			{
				if (callback != null)
				{
					callback.onFailure(new DataException("Register a click before attempting to register backToApplication"));
				}
				return;
			}

			// For example, a click stamped at 10000 ms and a return at 25000 ms sends and tracks
			// 15000 ms.
			final long elapsed = SystemClock.elapsedRealtime() - clickTimestamp;
			requester.request(ad.getBackToApplicationUrl(), elapsed, new ResultCallback2<Void>()
			{
				@Override
				public void onSuccess(Void aVoid)
				{
					reporter.trackBackToApp(ad, elapsed);
					if (callback != null)
					{
						callback.onSuccess(null);
					}
				}

				@Override
				public void onFailure(DataException dataException)
				{
					if (dataException instanceof WrappedException)
					{
						logger.report(logTag, dataException, AdSdk.LOG_SOURCE);
					}
					reporter.trackBackToAppError(ad, dataException);
					if (callback != null)
					{
						callback.onFailure(dataException);
					}
				}
			});
		}

		catch (Throwable throwable)
		{
			logger.report(logTag, throwable, AdSdk.LOG_SOURCE);
			if (callback != null)
			{
				callback.onFailure(new WrappedException(throwable));
			}
		}
	}

	public ClickUrls getClickedUrls()
	{
		return adClickUrls;
	}

	public void saveState(Bundle state)
	{
		state.putSerializable("ClickedUrls", adClickUrls);
		state.putSerializable("Advertisement", ad);
		state.putLong("LastClickTimestamp", clickTimestamp);
	}

	public void restoreState(Bundle state)
	{
		if (state != null)
		{
			if (state.containsKey("Advertisement"))
			{
				// A present key overwrites the field even when the stored value is null.
				ad = (Advertisement) state.getSerializable("Advertisement");
			}
			if (state.containsKey("ClickedUrls"))
			{
				adClickUrls = (ClickUrls) state.getSerializable("ClickedUrls");
			}
			if (state.containsKey("LastClickTimestamp"))
			{
				clickTimestamp = state.getLong("LastClickTimestamp");
			}
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		ClickTracker that = (ClickTracker) o;

		// Trackers compare equal on ad and click URLs only; clickTimestamp is ignored, matching
		// hashCode.
		if (ad != null ? !ad.equals(that.ad) : that.ad != null)
		{
			return false;
		}
		if (adClickUrls != null ? !adClickUrls.equals(that.adClickUrls) : that.adClickUrls != null)
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = adClickUrls != null ? adClickUrls.hashCode() : 0;
		result = 31 * result + (ad != null ? ad.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		return "{" +
				"ad: " + ad +
				", adClickUrls: " + getClickedUrls() +
				'}';
	}
}
