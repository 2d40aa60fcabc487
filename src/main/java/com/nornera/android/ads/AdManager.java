/*
 * AdManager loads, shows and refreshes one ad placement. loadAd checks the SDK and load state in
 * mustRequestNewAd, then either sends a request through the AdRequestManager or schedules a
 * delayed refresh. A response with an advertisement goes to loadFrom, which builds or reuses an
 * AdViewManager whose callback, onAdViewReady, marks the ad loaded and starts viewability
 * tracking. The nested AdRefresher keeps at most one delayed main-thread task that calls loadAd
 * again, and viewability changes pause or resume it. mLoadState goes from UNLOADED to LOADING,
 * then to DEFAULT or ON_AD_ERROR, and DESTROYED blocks every later load.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.nornera.android.ads.core.AdRequestManager;
import com.nornera.android.ads.core.AdRequestOperation;
import com.nornera.android.ads.core.AdConfig;
import com.nornera.android.ads.core.AdSdk;
import com.nornera.android.ads.core.AdViewManager;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.tracking.AdRequestParams;
import com.nornera.android.ads.tracking.Advertisement;
import com.nornera.android.ads.tracking.AdServiceLocator;
import com.nornera.android.ads.tracking.ViewabilityManager;
import com.nornera.android.ads.tracking.AdRequestValidator;
import com.nornera.android.ads.util.AdLoadTimer;
import com.nornera.android.ads.profile.UserProfile;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.ErrorReporter;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.internal.Task;
import com.nornera.android.core.internal.ThreadPools;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.ScreenMetrics;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.CancellableTask;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdManager
{

  public static final String TAG = Logger.getTag(AdManager.class);

  /**
   * Values for mLoadState; DEFAULT is what isLoaded reports as loaded, and DESTROYED makes
   * mustRequestNewAd reject every later load.
   */
  private static final int UNLOADED = 0;
  private static final int LOADING = 1;
  private static final int DEFAULT = 2;
  private static final int ON_AD_ERROR = 3;
  private static final int DESTROYED = 4;

  /**
   * Refresh interval in milliseconds (30000 is 30 s); 0 is the marker that isRefreshEnabled treats
   * as disabled.
   */
  private static final int REFRESH_INTERVAL_DEFAULT = 30000;
  private static final int REFRESH_DISABLED = 0;

  private int mLoadState;

  private boolean mIsAdViewable;
  private AdType mRequestedType;
  private AdManagerListener mAdManagerListener;
  private AdViewManagerBuilder mAdViewManagerBuilder;
  private AdViewManager mAdViewManager;
  private String mAdUnitId;
  private Advertisement mCurrentAd;

  private AdRefresher mAdRefresher;
  /**
   * Overwritten by the server config on each response that carries one, and set to 0 by destroy or
   * setRefreshEnabled(false).
   */
  private long mRefreshInterval = REFRESH_INTERVAL_DEFAULT;
  private ViewabilityManager mViewabilityTracker;

  private AdRequest mAdRequest;

  /**
   * Both timestamps come from SystemClock.elapsedRealtime, so changes to the wall clock do not
   * shift refresh timing.
   */
  private long mRequestStartedTimestamp;
  private long mRequestCompletedTimestamp;

  private View mAdView;
  private ErrorReporter errorNotifier;
  private AdRequestManager adRequestManager;
  private AdLoadTimer adLoadTimer;

  public AdManager(AdViewManagerBuilder adViewManagerBuilder, AdType adType,
                   ViewabilityManager viewabilityTracker, AdManagerListener adManagerListener)
  {
    // A null tracker is replaced with a fresh ViewabilityManager, so later calls never check it
    // for null.
    mViewabilityTracker = viewabilityTracker == null ? new ViewabilityManager() : viewabilityTracker;
    mIsAdViewable = false;
    // The refresher reads getRefreshInterval in its constructor, so its first remaining interval
    // is the 30000 field default.
    mAdRefresher = new AdRefresher(this);
    mAdManagerListener = adManagerListener;
    mRequestedType = adType;
    mAdViewManagerBuilder = adViewManagerBuilder;
    errorNotifier = AdServiceLocator.getErrorReporter();
    adRequestManager = AdServiceLocator.getAdRequestManager();
    adLoadTimer = new AdLoadTimer();
    mLoadState = UNLOADED;
  }

  public final void loadAd(Context context)
  {
    // The request stays null when the SDK is not yet initialized; the overload below then
    // initializes the SDK and continues with a null request.
    AdRequest adRequest = null;

    if(AdSdk.instance.isInitialized()) {
      // SDK was initialized, create a new ad request
      // and fill it with data stored by the SDK
      adRequest = new AdRequest();
      adRequest.setUserProfile(UserProfile.getSavedProfile(context));
    }

    loadAd(context, adRequest);
  }

  public final void loadAd(Context context, AdRequest adRequest)
  {
    adLoadTimer.reset();
    // init runs before mustRequestNewAd, which rejects the load if the SDK is still not
    // initialized afterwards.
    AdSdk.instance.init(context);

    // update error notifier & ad request manager
    errorNotifier = AdServiceLocator.getErrorReporter();
    adRequestManager = AdServiceLocator.getAdRequestManager();

    // start measure loading time
    mRequestStartedTimestamp = SystemClock.elapsedRealtime();

    String message = "Loading ad view";
    if (adRequest != null)
    {
      message += ". " + adRequest;
    }

    DevLogger.i(message);

    // On a rejected load, mustRequestNewAd has already updated the state, the listener and the
    // refresher as needed.
    if (!mustRequestNewAd()) {
      return;
    }

    // if running, pause refresh task
    mAdRefresher.pauseRefresh();

    mAdRequest = adRequest;
    // The caller's request object is changed in place to take the id from setAdUnitId when it has
    // none.
    if (mAdRequest != null && mAdRequest.getAdUnitId() == null)
    {
      // use id from the current adManager
      // when the request has none
      mAdRequest.setAdUnitId(mAdUnitId);
    }


    // check if interval between last ad loaded and time now is longer
    // than refresh interval
    if (TimeUtils.isIntervalElapsed(mRequestCompletedTimestamp, SystemClock.elapsedRealtime(), mRefreshInterval))
    {
      // no ads loaded for longer than the refresh interval
      // do a new ad call immediately for this ad placement
      requestAd(context, new AdRequestParams(getType(), mAdRequest));
    }
    else
    {
      // schedule the next ad call considering the time
      // that has passed since the last ad call
      long timeSinceLastRequest = SystemClock.elapsedRealtime() - mRequestCompletedTimestamp;
      mAdRefresher.startRefresh(mRefreshInterval - timeSinceLastRequest);
    }
  }

  private void requestAd(Context context, AdRequestParams requestParams)
  {
    // While LOADING, further loadAd calls are ignored until a callback sets DEFAULT or
    // ON_AD_ERROR.
    mLoadState = LOADING;

    AdRequestOperation requestOperation = new AdRequestOperation<AdRequestResponse>(context, requestParams, new AdRequestCallback())
    {
      @Override
      public void onSuccess(AdRequestResponse response)
      {
        Advertisement advertisement = response.getAdvertisement();
        AdConfig adConfig = response.getConfig();
        // The config is applied before the ad loads, so the new interval is in place when
        // onAdViewReady calls updateInterval.
        if (adConfig != null)
        {
          applyConfig(adConfig);
        }

        if (advertisement != null)
        {
          loadAdvertisement(advertisement);
        }
        else
        {
          // An empty response counts as an error for refresh purposes, but the listener is not
          // told and the load timer is not finished.
          mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
          mLoadState = ON_AD_ERROR;
          // The result is ignored; a retry is scheduled only if an earlier ad view exists and is
          // viewable.
          mAdRefresher.canRefreshNow();
        }
      }

      @Override
      public void onError(AdError adError)
      {
        // update the request completed timestamp
        mRequestCompletedTimestamp = SystemClock.elapsedRealtime();

        mLoadState = ON_AD_ERROR;
        notifyAdError(adError);
        mAdRefresher.canRefreshNow();
      }

      private void applyConfig(AdConfig result)
      {
        setRefreshInterval(result.getRefreshInterval());
      }

      private void loadAdvertisement(Advertisement advertisement)
      {
        loadFrom(advertisement);
      }
    };

    // execute the ad request
    adRequestManager.execute(requestOperation);
  }

  /**
   * Handed to AdViewManager.load; its callbacks run whenever the view manager reports readiness or
   * leaving the app.
   */
  private AdViewManager.AdViewManagerListener mAdViewManagerInterface = new AdViewManager.AdViewManagerListener()
  {

    @Override
    public final void onAdViewReady(Advertisement advertisement, View adView)
    {
      // update the request completed timestamp
      mRequestCompletedTimestamp = SystemClock.elapsedRealtime();

      // Tracking of the previous ad stops only when a different Advertisement instance replaces
      // it.
      if (mCurrentAd != null && mCurrentAd != advertisement)
      {
        mViewabilityTracker.stopTracking(mCurrentAd);
      }

      // Reset to false until the tracker reports focus, so canRefresh refuses to schedule a
      // refresh before the new view is seen.
      mIsAdViewable = false;
      mAdView = adView;
      mCurrentAd = advertisement;
      mViewabilityTracker.startTracking(advertisement, adView, new ViewabilityManager.ViewabilityCallback()
      {
        @Override
        public void onShown()
        {
          AdManager.this.onVisualizationRegistered();
        }

        @Override
        public void onFocusChanged(boolean isViewable)
        {
          // Focus changes drive the refresher: gaining focus resumes the timer and losing it
          // pauses it.
          mIsAdViewable = isViewable;
          AdManager.this.onVisibilityChanged(mAdView, mIsAdViewable);
        }
      });

      mLoadState = DEFAULT;

      // notify the time spent loading the ad
      adLoadTimer.finish(advertisement, true);

      DevLogger.i("Ad view is ready");
      // updateInterval matters when canRefreshNow fails because the view is not yet viewable: the
      // later resumeRefresh then waits the newly configured interval.
      mAdRefresher.updateInterval();
      mAdRefresher.canRefreshNow();

      if (mAdManagerListener != null)
      {
        mAdManagerListener.onAdViewReady(AdManager.this);
      }
    }

    @Override
    public boolean isViewable(Advertisement advertisement)
    {
      return mViewabilityTracker.isViewable(advertisement);
    }

    @Override
    public void onLeftApplication()
    {
      if (mAdManagerListener != null)
      {
        mAdManagerListener.onAdLeftApplication(AdManager.this);
      }
    }
  };

  public void loadFrom(Advertisement advertisement)
  {
    try
    {
      AdViewManager adViewManager;

      // Check if it is the first load or advertisement re-use
      if (mAdViewManager == null)
      {
        // Setup ad
        adViewManager = mAdViewManagerBuilder.withAdvertisement(advertisement).build();
      }
      else if (mAdViewManager.canReuse(advertisement.getAdType()))
      {
        // Re-use ad
        adViewManager = mAdViewManager;
      }
      else
      {
        mAdViewManager.release();

        // Setup new ad
        adViewManager = mAdViewManagerBuilder.withAdvertisement(advertisement).build();
      }

      // Load ad
      adViewManager.load(advertisement, mAdViewManagerInterface);

      // If building or loading throws, this line is skipped and mAdViewManager keeps its previous
      // value.
      mAdViewManager = adViewManager;
    }
    catch (Throwable error)
    {
      // Any throwable becomes INTERNAL_ERROR for the listener; notifyAdError is not used here, so
      // the load timer is not finished.
      errorNotifier.report(TAG, error, AdSdk.instance);
      mLoadState = ON_AD_ERROR;
      if (mAdManagerListener != null)
      {
        mAdManagerListener.onAdError(this, AdError.INTERNAL_ERROR);
      }
      mAdRefresher.canRefreshNow();
    }
  }

  /**
   * The checks run in order and the first failure decides the error code; a LOADING state returns
   * false silently, and DESTROYED notifies without scheduling a retry.
   */
  private boolean mustRequestNewAd()
  {

    // Only proceed if SDK version is valid
    if (!Validator.isValidSDKVersion())
    {
      String logMessage = "loadAd() failed. Invalid SDK version.";
      onValidationError(logMessage, AdError.INVALID_SDK_VERSION);

      return false;
    }

    if (!AdSdk.instance.isInitialized())
    {
      String logMessage = "loadAd() failed. The SDK is in a invalid state. Check the log for the error that caused it";
      onValidationError(logMessage, AdError.INTERNAL_ERROR);

      return false;
    }

    // Only proceed if AdManager was not destroyed
    if (mLoadState == DESTROYED)
    {
      String logMessage = "loadAd() failed. Ad view already destroyed";
      DevLogger.w(logMessage);
      notifyAdError(AdError.INVALID_REQUEST);

      return false;
    }

    if (mLoadState == LOADING)
    {
      String logMessage = "loadAd() was ignored. Ad view is already loading.";
      DevLogger.w(logMessage);

      return false;
    }

    try
    {
      // The validator gets the whole manager; its AdvertisementException is mapped to
      // INVALID_REQUEST.
      AdRequestValidator.validate(this);

      return true;
    }
    catch (AdvertisementException exception)
    {
      String logMessage = "loadAd() failed. Invalid request with error: " + exception.getErrorMessage();
      onValidationError(logMessage, AdError.INVALID_REQUEST);

      return false;
    }
  }

  private void onValidationError(String logMessage, AdError errorCode)
  {
    // ON_AD_ERROR is set before canRefreshNow because canRefresh accepts that state, which lets a
    // retry timer start when an ad view already exists.
    mLoadState = ON_AD_ERROR;

    DevLogger.w(logMessage);
    notifyAdError(errorCode);
    mAdRefresher.canRefreshNow();
  }

  public void onVisualizationRegistered()
  {
    if (mAdViewManager != null)
    {
      mAdViewManager.notifyVisualizationRegistered();
    }
  }

  private void onVisibilityChanged(View adView, boolean visible)
  {
    // Views in edit mode, as shown in layout preview tools, never touch the refresh timer.
    if (adView.isInEditMode() || !Validator.isValidSDKVersion())
    {
      return;
    }

    if (visible)
    {
      mAdRefresher.resumeRefresh();
    }
    else
    {
      mAdRefresher.pauseRefresh();
    }
  }

  private void notifyAdError(AdError error)
  {
    DevLogger.w("AdManager error: (" + error + ")");

    // stop load timer and report error
    adLoadTimer.finish(mCurrentAd, false);

    if (mAdManagerListener != null)
    {
      mAdManagerListener.onAdError(AdManager.this, error);
    }
  }

  public void resume()
  {
    if (!Validator.isValidSDKVersion())
    {
      return;
    }

    mAdRefresher.resumeRefresh();
  }

  public void pause()
  {
    if (!Validator.isValidSDKVersion())
    {
      return;
    }

    mAdRefresher.pauseRefresh();
  }

  public void destroy()
  {
    if (!Validator.isValidSDKVersion())
    {
      return;
    }

    // Update the internal loadState
    mLoadState = DESTROYED;

    // cancel refresh timer
    mAdRefresher.pauseRefresh();

    // stop viewability tracking
    mViewabilityTracker.stopAll();

    // Disable future refreshes
    setRefreshInterval(REFRESH_DISABLED);

    // Hide the current ad view
    if (mAdView != null)
    {
      mAdView.setVisibility(View.GONE);
    }
  }

  public final boolean isLoaded()
  {
    return mLoadState == DEFAULT;
  }

  private void setRefreshInterval(long interval)
  {
    mRefreshInterval = interval;
  }

  private long getRefreshInterval()
  {
    return mRefreshInterval;
  }

  public void setRefreshEnabled(boolean enable)
  {
    // Enabling restores the 30000 default, not an interval previously received from the server
    // config.
    if (enable)
    {
      setRefreshInterval(REFRESH_INTERVAL_DEFAULT);
    }
    else
    {
      setRefreshInterval(REFRESH_DISABLED);
    }
  }

  public final AdType getType()
  {
    return mRequestedType;
  }

  public final void setType(AdType type)
  {
    mRequestedType = type;
  }

  public void setAdUnitId(String adUnitId)
  {
    mAdUnitId = adUnitId;
  }

  public View getAdView()
  {
    return mAdView;
  }

  public void setAdManagerListener(AdManagerListener adManagerListener)
  {
    mAdManagerListener = adManagerListener;
  }

  public boolean isRefreshEnabled()
  {
    return mRefreshInterval != REFRESH_DISABLED;
  }

  /**
   * Utility class to help with ad refresh.
   */
  private static class AdRefresher
  {
    /**
     * Queried for isScreenOn only when a refresh task fires.
     */
    private ScreenMetrics connectivityChecker;
    private ErrorReporter errorNotifier;
    /**
     * Milliseconds the next scheduled or resumed refresh waits; pauseRefresh shrinks it by the
     * time elapsed since scheduling.
     */
    private long remainingInterval;
    private CancellableTask refreshTask;
    /**
     * True while one task is pending; compareAndSet ensures a second schedule or a double cancel
     * has no effect.
     */
    private AtomicBoolean refreshScheduled = new AtomicBoolean(false);
    /**
     * Holds the time the current task was scheduled; pauseRefresh subtracts it from the current
     * time.
     */
    private long pausedAt;
    private AdManager adManager;

    AdRefresher(AdManager adManager)
    {
      this.remainingInterval = adManager.getRefreshInterval();
      this.adManager = adManager;
      this.errorNotifier = adManager.errorNotifier;
      this.connectivityChecker = AdServiceLocator.getScreenMetrics();
    }

    /**
     * Gate for scheduling: the view must exist, refresh must be enabled, the ad must be viewable,
     * and the state must be DEFAULT or ON_AD_ERROR.
     */
    private boolean canRefresh(AdManager adManager)
    {
      return adManager != null &&
              adManager.mAdView != null &&
              adManager.isRefreshEnabled() &&
              adManager.mIsAdViewable &&
              (adManager.isLoaded() || adManager.mLoadState == AdManager.ON_AD_ERROR);
    }

    /**
     * Checked when the timer fires; unlike canRefresh it also allows ON_AD_ERROR while not
     * viewable, but it requires the screen to be on.
     */
    private boolean canResumeRefresh(AdManager adManager)
    {
      return adManager != null &&
              adManager.mAdView != null &&
              connectivityChecker.isScreenOn() &&
              (adManager.mIsAdViewable || adManager.mLoadState == AdManager.ON_AD_ERROR);
    }

    public boolean canRefreshNow()
    {
      // Schedules with the full refresh interval rather than the stored remainder.
      return adManager != null && startRefresh(adManager.getRefreshInterval());
    }

    /**
     * Starts the timer with the provided interval.
     *
     * @param remainingInterval
     *            milliseconds before refreshing
     * @return
     *          true if refresh timer was started
     */
    public boolean startRefresh(long remainingInterval)
    {
      boolean scheduled = scheduleRefreshTask(remainingInterval);
      if (scheduled)
      {
        this.remainingInterval = remainingInterval;
        DevLogger.i("Ad view refresh was started." + " Will refresh in " + remainingInterval + "ms.");
      }

      return scheduled;
    }

    /**
     * Try to resume the timer with a stored interval.
     *
     * @return
     *          true if refresh timer was resumed
     */
    public boolean resumeRefresh()
    {
      boolean scheduled = scheduleRefreshTask(this.remainingInterval);
      if (scheduled)
      {
        DevLogger.i("Ad view refresh was resumed." + " Will refresh in " + this.remainingInterval + "ms.");
      }

      return scheduled;
    }

    /**
     * Try to pause the timer, canceling the pending refresh
     * and storing the remaining time.
     *
     * @return
     *          true if refresh timer was paused
     */
    public boolean pauseRefresh()
    {
      // Example: remaining 30000, scheduled at 100000, paused at 112000 gives 18000, which
      // resumeRefresh then schedules; pausing again 5000 ms later leaves 13000.
      boolean cancelled = cancelRefreshTask();
      if (cancelled)
      {
        // calculate time elapsed since the refresh was scheduled
        long timeElapsed = SystemClock.elapsedRealtime() - pausedAt;

        // update remaining interval
        this.remainingInterval = Math.max(0, remainingInterval - timeElapsed);
        DevLogger.i("Ad view refresh was paused " + remainingInterval + "ms before refreshing.");
      }

      return cancelled;
    }

    /**
     * Update the interval that should be used for this placement.
     * This update won't cancel any pending refresh.
     */
    public void updateInterval()
    {
      // update the remaining interval
      remainingInterval = adManager.getRefreshInterval();
    }

    private boolean scheduleRefreshTask(long interval)
    {
      boolean shouldRefresh = canRefresh(adManager);

      if (shouldRefresh && refreshScheduled.compareAndSet(false, true))
      {
        refreshTask = new CancellableTask()
        {
          @Override
          public void run()
          {
            // Cleared first, so pauseRefresh inside loadAd finds nothing to cancel and loadAd can
            // schedule a new task.
            refreshScheduled.set(false);

            try
            {
              // perform refresh, it is now ok to request a new ad
              if (canResumeRefresh(adManager))
              {
                // reload ad
                adManager.loadAd(adManager.getAdView().getContext(), adManager.mAdRequest);
              }
              else
              {
                // ad view is not visible
                DevLogger.i("Ad view refresh was canceled." + " Ad view is not visible.");
              }
            }
            catch (Throwable error)
            {
              // call error notifier
              errorNotifier.report(TAG, error, AdSdk.instance);
            }

            // set refresh task to null unless a new one was scheduled
            if (refreshTask == this)
            {
              refreshTask = null;
            }
          }
        };

        // Runs the task on the main thread after the given delay in milliseconds, and sends
        // uncaught exceptions to AdSdk.instance.
        Task.newBuilder()
            .runOn(ThreadPools.getMainThread())
            .step(refreshTask)
            .delay(interval)
            .uncaughtExceptionHandler(AdSdk.instance)
            .start();

        // update pausedAt time
        pausedAt = SystemClock.elapsedRealtime();

        return true;
      }

      return false;
    }

    private boolean cancelRefreshTask()
    {
      // Clearing the flag atomically makes only one caller see true; it returns true even if the
      // task reference is already null.
      if (refreshScheduled.compareAndSet(true, false))
      {
        // Cancel task to prevent refresh execution before anything else
        if(refreshTask != null)
        {
          refreshTask.cancel();
          refreshTask = null;
        }

        return true;
      }

      return false;
    }
  }
}
