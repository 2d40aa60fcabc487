/*
 * Reports an ad impression by requesting its page-view URLs through the shared AdRequester,
 * passing the caller's timestamp to the AdEventListener on success. Failures go to the listener,
 * to the ErrorReporter when wrapped, and to the optional callback. Closing is reported straight to
 * the listener with no request, and only the ad is saved to a Bundle.
 */
package com.nornera.android.ads.tracking;

import android.os.Bundle;

import com.nornera.android.ads.core.AdRequester;
import com.nornera.android.ads.core.AdSdk;
import com.nornera.android.core.internal.DataException;
import com.nornera.android.core.internal.ResultCallback2;
import com.nornera.android.core.internal.WrappedException;
import com.nornera.android.core.log.ErrorReporter;
import com.nornera.android.core.log.Logger;

public class ImpressionTracker
{
	private static final String logTag = Logger.tagFor(ImpressionTracker.class);

	private Advertisement ad;
	private ErrorReporter logger;
	private AdEventListener reporter;
	private AdRequester requester;

	public ImpressionTracker(Advertisement ad)
	{
		this.ad = ad;
		logger = AdServiceLocator.getErrorReporter();
		reporter = AdServiceLocator.getAdEventListener();
		requester = AdServiceLocator.getAdRequester();
	}

	public void reportImpression(final long timestamp)
	{
		reportImpression(timestamp, null);
	}

	public void reportImpression(final long timestamp, final ResultCallback2<Void> callback)
	{
		try
		{
			// With no page-view URLs nothing is requested, but the error still reaches the
			// listener and callback so the impression is not silently dropped.
			if (ad.getPageViewUrls() == null)
			{
				DataException dataException = new DataException("Ad has no registration URLs");
				reporter.trackPageViewError(ad, dataException);
				if (callback != null)
				{
					callback.onFailure(dataException);
				}
				return;
			}

			requester.request(ad.getPageViewUrls(), new ResultCallback2<Void>()
			{
				@Override
				public void onSuccess(Void aVoid)
				{
					// Records the timestamp the caller passed in, not the time the request
					// finished.
					reporter.trackPageView(ad, timestamp);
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

					reporter.trackPageViewError(ad, dataException);
					if (callback != null)
					{
						callback.onFailure(dataException);
					}
				}
			});
		}

		catch (Throwable throwable)
		{
			// Any synchronous throw, such as from a null ad, is reported and handed to the
			// callback as a WrappedException.
			logger.report(logTag, throwable, AdSdk.LOG_SOURCE);
			if (callback != null)
			{
				callback.onFailure(new WrappedException(throwable));
			}
		}
	}

	public void reportClosed(long timestamp)
	{
		// Only notifies the listener; no URL is requested and no callback exists.
		reporter.trackClosed(ad, timestamp);
	}

	public void saveState(Bundle state)
	{
		state.putSerializable("Advertisement", ad);
	}

	public void restoreState(Bundle state)
	{
		if (state != null)
		{
			if (state.containsKey("Advertisement"))
			{
				ad = (Advertisement) state.getSerializable("Advertisement");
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

		ImpressionTracker that = (ImpressionTracker) o;

		if (ad != null ? !ad.equals(that.ad) : that.ad != null)
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		return ad != null ? ad.hashCode() : 0;
	}

	@Override
	public String toString()
	{
		return "{" +
				"ad: " + ad +
				'}';
	}
}
