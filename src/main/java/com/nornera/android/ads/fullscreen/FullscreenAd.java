/*
 * Loads and shows one fullscreen ad through a small state machine kept in state: 0 can load, 1 is
 * loading, 2 is ready to show, 3 is finished. loadAd and show each run their work as a task on the
 * default thread pool. A load submits a request operation and keeps the returned Advertisement,
 * then builds a FullscreenAdView and calls onAdReady once that view reports it has loaded. show
 * registers this object with the request manager and starts the ad activity; from then on the
 * fragment drives the view and relays its events to the overridable callbacks at the end.
 */
package com.nornera.android.ads.fullscreen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.MutableContextWrapper;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.core.AdRequestListener;
import com.nornera.android.ads.core.AdRequestManager;
import com.nornera.android.ads.core.AdRequestOperation;
import com.nornera.android.ads.core.AdResponse;
import com.nornera.android.ads.core.AdSdk;
import com.nornera.android.ads.tracking.AdRequestParams;
import com.nornera.android.ads.tracking.AdServiceLocator;
import com.nornera.android.ads.tracking.Advertisement;
import com.nornera.android.ads.profile.UserProfile;
import com.nornera.android.ads.util.AdLoadTimer;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.internal.ErrorBlock;
import com.nornera.android.core.internal.Task;
import com.nornera.android.core.internal.ThreadPools;
import com.nornera.android.core.internal.VoidBlock;
import com.nornera.android.core.util.ScreenMetrics;
import com.nornera.android.core.util.Validator;

public class FullscreenAd<T extends AdResponse>
{

    /**
     * Set from each successful response, possibly to null. The fragment reads it to choose the
     * orientation, and the activity factory reads its ad type.
     */
    public Advertisement ad;
    public String adUnitId;

    /**
     * Wraps the caller's context. The ad view is created on this wrapper, and attachActivity later
     * swaps its base to the showing activity.
     */
    private final MutableContextWrapper contextWrapper;
    private FullscreenAdView adView;

    private AdRequestManager requestManager;

    /**
     * Supplies the value stored in adId when none was set through setAdId.
     */
    private ScreenMetrics adIdProvider;

    private AdRequestListener requestListener;

    /**
     * -1 means not yet set, and the first load fills it from getOrientation. The fragment treats 2
     * as landscape and every other value as portrait.
     */
    int adId;

    /**
     * 0 loadable, 1 loading, 2 loaded, 3 finished. An object built while the SDK is disabled
     * starts at 3, and no path leads from 3 back to 0, so it can never load.
     */
    int state;

    /**
     * Request timeout in seconds. It defaults to 7, and setTimeout keeps it at 5 or more.
     */
    int timeout;

    /**
     * Started at each load attempt, and finished with success or failure once the response or view
     * reports an outcome.
     */
    private AdLoadTimer statsTracker;

    /**
     * Creates a new Fullscreen Ad
     *
     * @param context        Context of the activity
     * @param adUnitId the adUnitId assigned to this Ad Unit
     * @param listener       Listener to receive notifications from the ad request
     */
    public FullscreenAd(Context context, String adUnitId, AdRequestListener listener)
    {
        Validator.notNull(context, "Context");
        this.contextWrapper = new MutableContextWrapper(context);
        this.timeout = 7;
        this.adId = -1;
        this.state = AdSdk.instance.isEnabled() ? 0 : 3;
        this.adUnitId = adUnitId;
        this.requestListener = listener;

        // The fragment reaches this object again through the request manager taken from this
        // locator.
        this.adIdProvider = AdServiceLocator.getScreenMetrics();
        this.requestManager = AdServiceLocator.getRequestManager();

        statsTracker = new AdLoadTimer();
    }

    /**
     * Starts to load the FullscreenAd, calling {@link #onAdReady()}
     * when the FullscreenAd is ready to be shown
     */
    public void loadAd()
    {
        // No keyword is given, so the request's ad unit id is left as AdRequest sets it.
        loadAd((String)null);
    }

    public void loadAd(String keyword)
    {
        // With the SDK disabled no request is built. The task's enabled check then reports
        // INTERNAL_ERROR, unless a load is already running.
        AdRequest request = null;
        if (AdSdk.instance.isEnabled())
        {
            request = new AdRequest();
            request.setUserProfile(UserProfile.getSavedProfile(contextWrapper));
            if (keyword != null)
            {
                // A non-null keyword goes into the request's ad unit id, which is separate from
                // the adUnitId field passed to AdRequestParams.
                request.setAdUnitId(keyword);
            }
        }
        loadAd(request);
    }

    public void loadAd(String adUnitId, AdRequest request)
    {
        // request must be non-null whenever adUnitId is given, because it is written to directly.
        if (adUnitId != null)
        {
            request.setAdUnitId(adUnitId);
        }
        loadAd(request);
    }

    public void loadAd(final AdRequest request)
    {
        // Any throwable escaping the block reaches the error block, which ends the ad with state 3
        // and reports INTERNAL_ERROR.
        Task.create().withExecutor(ThreadPools.getDefault())
                .withBlock(new VoidBlock()
                {
                    @Override
                    public void execute()
                    {
                        statsTracker.start();

                        DevLogger.i("Loading FullscreenAd" + (request != null ? ". " + request : ""));

                        // Checks run in order: SDK version first, then enabled state. Either
                        // failure ends the ad for good.
                        if (!Validator.isValidSDKVersion())
                        {
                            DevLogger.w("FullscreenAd.loadAd() failed. Invalid SDK Version");
                            state = 3;
                            onAdLoadFailed(AdError.INVALID_SDK_VERSION);
                            return;

                        }

                        // A load already in flight (state 1) passes this check even if the SDK was
                        // disabled meanwhile, and only logs the "already loading" warning below.
                        if (state != 1 && !AdSdk.instance.isEnabled())
                        {
                            DevLogger.w("FullscreenAd.loadAd() failed. Invalid sdk state");
                            state = 3;
                            onAdLoadFailed(AdError.INTERNAL_ERROR);
                            return;
                        }

                        if (state == 0)
                        {
                            state = 1;

                            // Example: a fresh object has adId -1, so the first load asks
                            // getOrientation. After setAdId(2), the stored 2 is kept.
                            if (adId == -1)
                            {
                                adId = adIdProvider.getOrientation(contextWrapper);
                            }

                            // timeout is read here, so a setTimeout call made after this point
                            // does not change the request being sent.
                            AdRequestParams params = new AdRequestParams(adUnitId, request, timeout);

                            AdRequestOperation<T> operation = new AdRequestOperation<T>(contextWrapper, params, requestListener)
                            {
                                @Override
                                public void onSuccess(T connection)
                                {
                                    // Keep the advertisement from the response
                                    ad = connection.getAdvertisement();
                                    // A response without an advertisement reports failure and
                                    // returns state to 0, so a later load can try again.
                                    if (ad != null)
                                    {
                                        // onAdLoaded reports the raw response before any view
                                        // exists. onAdReady waits until the view has loaded.
                                        onAdLoaded(connection);
                                        createAdView();
                                    } else
                                    {
                                        state = 0;
                                        statsTracker.finish(ad, false);
                                        onAdLoadFailed(AdError.INTERNAL_ERROR);
                                    }
                                }

                                @Override
                                public void onFailure(AdError error)
                                {
                                    // Going back to 0 lets the same object retry with another
                                    // loadAd call.
                                    state = 0;
                                    statsTracker.finish(ad, false);
                                    onAdLoadFailed(error);
                                }
                            };

                            requestManager.submit(operation);
                        } else if (state == 1)
                        {
                            DevLogger.w("FullscreenAd load error: The FullscreenAd is already loading");
                        } else if (state == 2)
                        {
                            DevLogger.w("FullscreenAd load error: The FullscreenAd is loaded. Call the show method if you want to open it");
                            // Loading an ad that is already loaded fires onAdReady again, so the
                            // caller can go on to show.
                            onAdReady();
                        } else if (state == 3)
                        {
                            DevLogger.w(
                                    "FullscreenAd load error: The FullscreenAd is finished. Create another FullscreenAd object if you wish to show fullscreen ads");
                            onAdLoadFailed(AdError.INVALID_REQUEST);
                        }
                    }
                })
                .withErrorBlock(new ErrorBlock()
                {
                    @Override
                    public void handle(Throwable error)
                    {
                        DevLogger.w("FullscreenAd show error: " + error.getMessage());
                        state = 3;
                        onAdLoadFailed(AdError.INTERNAL_ERROR);
                    }
                })
                .bindTo(AdSdk.instance).execute();
    }

    /**
     * Builds the view on the shared wrapper and listens for its load. Success sets state 2, stops
     * the timer as a success and fires onAdReady. Failure stops the timer and passes the cause on.
     */
    private void createAdView()
    {
        adView = new FullscreenAdView(contextWrapper);

        adView.setAdListener(new FullscreenAdListener()
        {
            @Override
            public void onAdLoaded(FullscreenAdView adView)
            {
                state = 2;
                statsTracker.finish(ad, true);
                onAdReady();
            }

            @Override
            public void onAdFailed(FullscreenAdView fullscreenAdView, AdError cause)
            {
                statsTracker.finish(ad, false);
                onAdLoadFailed(cause);
            }
        });
        adView.loadAd(ad);
    }

    /**
     * Requires createAdView to have run. The view was built on contextWrapper, the
     * MutableContextWrapper this cast expects, and switching its base to the activity moves the
     * view onto that activity.
     */
    protected void attachActivity(Activity activity)
    {
        ((MutableContextWrapper) getAdView().getContext()).setBaseContext(activity);
    }

    public FullscreenAdView getAdView()
    {
        return adView;
    }

    /**
     * Open the FullscreenAd. This only works after {@link #onAdReady()} has been called
     */
    public void show()
    {
        Task.create().withExecutor(ThreadPools.getDefault())
                .withBlock(new VoidBlock()
                {
                    @Override
                    public void execute()
                    {
                        // Only a ready ad opens. Setting state to 3 after the start means each
                        // object shows once. If the activity is missing, state stays 2 and a later
                        // show can try again.
                        if (state == 2)
                        {
                            try
                            {
                                // create() registers this object with the request manager before
                                // the activity starts; that registration is how the fragment finds
                                // it in onAttach.
                                AdActivity.startActivity(contextWrapper, FullscreenAdFragment.createFactory(FullscreenAd.this).create());
                                state = 3;
                            } catch (ActivityNotFoundException e)
                            {
                                DevLogger.e("FullscreenAd show error: Missing " + AdActivity.class.getName());
                                onAdLoadFailed(AdError.INVALID_REQUEST);
                            }
                        } else if (state == 3)
                        {
                            DevLogger.w(
                                    "FullscreenAd show error: The FullscreenAd is finished. Create another FullscreenAd object if you wish to show fullscreen ads");
                            onAdLoadFailed(AdError.INVALID_REQUEST);
                        } else
                        {
                            DevLogger.w("FullscreenAd show error: The FullscreenAd needs to be loaded before trying to show it");
                            onAdLoadFailed(AdError.INVALID_REQUEST);
                        }
                    }
                })
                .withErrorBlock(new ErrorBlock()
                {
                    @Override
                    public void handle(Throwable error)
                    {
                        state = 3;
                        DevLogger.w("FullscreenAd show error: " + error.getMessage());
                        onAdLoadFailed(AdError.INTERNAL_ERROR);
                    }
                })
                .bindTo(AdSdk.instance).execute();
    }

    /**
     * Sets the timeout of the Ad load request. Default value is 7 seconds.
     * Values below 5 seconds are raised to 5.
     *
     * @param timeout The timeout, in seconds
     */
    public void setTimeout(int timeout)
    {
        // Example: 3 becomes 5, while 10 stays 10.
        this.timeout = timeout < 5 ? 5 : timeout;
    }

    /**
     * Check if the FullscreenAd is loaded and ready to be shown
     *
     * @return True if successfully loaded, False otherwise
     */
    public boolean isReady()
    {
        return state == 2;
    }

    public Advertisement getAd()
    {
        return ad;
    }

    public void setAdId(int adId)
    {
        this.adId = adId;
    }

    public int getAdId()
    {
        return adId;
    }


    /** Listener Callbacks **/

    /**
     * Override this method to receive feedback from {@link FullscreenAd#loadAd()}
     *
     * @param cause Cause of the Ad load fail
     */
    public void onAdLoadFailed(AdError cause)
    {
    }

    /**
     * Override this method to receive feedback from {@link FullscreenAd#loadAd()}
     */
    public void onAdLoaded(T request)
    {
    }

    /**
     * Override this method to receive any feedback on creation of the FullscreenAdView
     */
    public void onAdViewCreated()
    {
    }

    /**
     * Override this method to receive feedback from {@link FullscreenAd#loadAd()}
     * or initiate this FullscreenAd after being loaded
     */
    public void onAdReady()
    {
    }

    /**
     * Override this method to receive notifications when this FullscreenAd is clicked
     */
    public void onAdClicked()
    {
    }

    /**
     * Override this method to receive notifications when this FullscreenAd is
     * being dismissed
     */
    public void onAdDismissed()
    {
    }

    /**
     * Override this method to receive notifications when this FullscreenAd is
     * being closed
     */
    public void onAdClosed()
    {
    }
}
