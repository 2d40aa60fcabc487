/*
 * Tracks viewability registration for one ad: the main viewability URL plus any extra viewability
 * URLs, each with its own state in a map keyed by URL. registerAll fires a request for every URL
 * not already registered or in flight, and callbacks move each entry to REGISTERED or FAILURE.
 * Only the main URL's outcome reaches the AdEventListener and ErrorReporter, and only its request
 * decides the returned value.
 */
package com.nornera.android.ads.tracking;

import android.content.Context;

import com.nornera.android.ads.core.AdRequester;
import com.nornera.android.ads.core.AdSdk;
import com.nornera.android.core.internal.DataException;
import com.nornera.android.core.internal.ResultCallback2;
import com.nornera.android.core.internal.WrappedException;
import com.nornera.android.core.log.ErrorReporter;
import com.nornera.android.core.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RegistrationManager
{

	private static final String logTag = Logger.tagFor(RegistrationManager.class);

	private Advertisement ad;
	private ErrorReporter logger;
	private AdEventListener reporter;
	private AdRequester requester;
	/**
	 * Keyed by URL; the main URL is inserted even when null, which a HashMap allows.
	 */
	Map<String, RegistrationState> registrationStates;

	public RegistrationManager(Advertisement ad)
	{
		this.ad = ad;
		logger = AdServiceLocator.getErrorReporter();
		reporter = AdServiceLocator.getAdEventListener();
		requester = AdServiceLocator.getAdRequester();
		registrationStates = new HashMap<>();
		initStates();
	}

	private void initStates()
	{
		// Inserted first; if the same URL also appears in the extra set, the later put leaves one
		// UNREGISTERED entry.
		registrationStates.put(ad.getViewabilityUrl(), RegistrationState.UNREGISTERED);
		Set<String> viewabilityUrls = ad.getViewabilityUrls();
		if (viewabilityUrls != null && !viewabilityUrls.isEmpty())
		{
			for (String url : viewabilityUrls)
			{
				if (url != null)
				{
					registrationStates.put(url, RegistrationState.UNREGISTERED);
				}
			}
		}
	}

	public boolean registerAll(Context context)
	{
		try
		{
			final String registrationUrl = ad.getViewabilityUrl();
			// bInitiated is false when the main URL is already REGISTERED or REGISTERING, e.g. on
			// a second call before the first response arrives.
			boolean bInitiated = registerUrl(context, registrationUrl, new ResultCallback2<Void>()
			{
				@Override
				public void onSuccess(Void aVoid)
				{
					registrationStates.put(registrationUrl, RegistrationState.REGISTERED);
					reporter.trackImpression(ad, AdServiceLocator.getClock().now());
				}

				@Override
				public void onFailure(DataException dataException)
				{
					if (dataException instanceof WrappedException)
					{
						logger.report(logTag, dataException, AdSdk.LOG_SOURCE);
					}
					registrationStates.put(registrationUrl, RegistrationState.FAILURE);
					reporter.trackImpressionError(ad, dataException);
				}
			});

			for (final String url : registrationStates.keySet())
			{
				// A null key only occurs when the main URL is null; it was handled above, so it is
				// skipped here.
				if (url != null && !url.equals(ad.getViewabilityUrl()))
				{
					registerUrl(context, url, new ResultCallback2<Void>()
					{
						@Override
						public void onSuccess(Void aVoid)
						{
							registrationStates.put(url, RegistrationState.REGISTERED);
						}

						@Override
						public void onFailure(DataException dataException)
						{
							registrationStates.put(url, RegistrationState.FAILURE);
						}
					});
				}
			}
			return bInitiated;
		}
		catch (Throwable throwable)
		{
			// On any throw the main URL is marked FAILURE, so a later registerAll will try it
			// again.
			registrationStates.put(ad.getViewabilityUrl(), RegistrationState.FAILURE);
			logger.report(logTag, throwable, AdSdk.LOG_SOURCE);
		}
		return false;
	}

	// Skips URLs that are already registered or being registered.
	private boolean registerUrl(Context context, String url, ResultCallback2<Void> callback)
	{
		// An absent URL, UNREGISTERED or FAILURE all pass this test, so failed URLs are retried on
		// the next registerAll.
		if (registrationStates.get(url) != RegistrationState.REGISTERED &&
				registrationStates.get(url) != RegistrationState.REGISTERING)
		{
			// Marked REGISTERING before the request so a repeated call skips it while the response
			// is pending.
			registrationStates.put(url, RegistrationState.REGISTERING);
			requester.request(url, callback);
			return true;
		}
		return false;
	}
}
