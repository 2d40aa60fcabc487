/*
 * Runs a full-screen video interstitial and its optional pre-roll and post-roll HTML views.
 * setupView builds the video view, overlay and web views, and arms a ReferenceCounter. The video's
 * onPrepared, the overlay's onClose and each web view's onPageFinished decrement that counter, and
 * at zero prepareAndStart calls prepare(ad). Video and overlay callbacks send tracking events
 * through VideoTracker. They also switch between the video and the web views, and end the ad by
 * closing it or showing the post-roll. Progress trackers sit in a sorted map keyed by percent and
 * are removed as playback passes each offset.
 */
package com.nornera.android.ads.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdPresenter;
import com.nornera.android.ads.core.AdWebViewClient;
import com.nornera.android.ads.core.ClickUrls;
import com.nornera.android.ads.tracking.VideoAd;
import com.nornera.android.ads.tracking.VideoTrackingUrls;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.core.internal.Task;
import com.nornera.android.core.internal.ThreadPools;
import com.nornera.android.core.internal.VoidBlock;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.ReferenceCounter;
import com.nornera.android.core.util.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class VideoInterstitial extends AdPresenter<VideoAd>
{
  VideoViewOverlay overlay;
  NorneRaVideoView videoView;
  AdWebView postrollView;
  AdWebView endCardView;
  VideoTrackingUrls trackingData;

  public VideoAd ad;

  /**
   * 1 when post-roll markup exists, so endAd shows the post-roll and skips are tracked; 0 means
   * endAd closes the ad.
   */
  int fallbackMode;
  /**
   * Read by onShown to decide whether to autoplay; false while the pre-roll page is shown.
   */
  boolean playbackEnabled = true;
  boolean webViewShowing;
  /**
   * Number of countdown decrements needed before prepare(ad) runs; see initCountdown.
   */
  private int stepCount;
  ReferenceCounter countdown;
  private WeakReference<Activity> activityRef;
  /**
   * Percent offset to tracker URLs, sorted ascending so onProgress can fire them in order from
   * firstKey; rebuilt by loadProgressTrackers.
   */
  private ConcurrentSkipListMap<Integer, List<String>> progressTrackers;

  /**
   * Default constructor which already sets the view to be managed.
   *
   * @param adContentView The view to be managed by this presenter.
   */
  public VideoInterstitial(AdContentView adContentView)
  {
    super(adContentView);
  }

  @SuppressLint("InflateParams")
  @Override
  protected void setupView(AdContentView adContentView, VideoAd ad)
  {
    this.ad = ad;
    adContentView.setCloseEnabled(false);
    trackingData = ad.getVideoTrackingUrls();

    Context context = adContentView.getContext();
    if(context != null)
    {
      LayoutInflater inflater = (LayoutInflater) adContentView
          .getContext()
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      adContentView.addView(inflater.inflate(R.layout.ilm_video_interstitial, null));
    }

    // Post-roll markup alone selects mode 1; pre-roll markup has no effect here.
    fallbackMode = this.ad.getPostRollMarkup() != null
        ? 1
        : 0;

    videoView = (NorneRaVideoView) adContentView.findViewById(R.id.ilm_video_view);
    videoView.setVideoListener(videoListener);
    videoView.setAutoplaySoundEnabled(ad.isAutoplaySoundEnabled());

    // The calls after this line must keep their order: setupEndCard hides the overlay, so
    // setupOverlay has to run first. Each web view load also depends on countdown already
    // existing.
    initCountdown();
    setupVideo(adContentView);
    setupOverlay(adContentView);
    setupEndCard(adContentView);
    setupPostroll(adContentView);
  }

  private void initCountdown()
  {
    // Two base steps, one from the video's onPrepared and one from the overlay's onClose, plus one
    // onPageFinished per web view loaded. With both pre-roll and post-roll markup this gives 4.
    stepCount = 2;
    if(ad.getPostRollMarkup() != null)
    {
      stepCount++;
    }

    if(ad.getPreRollMarkup() != null)
    {
      stepCount++;
    }

    countdown = new ReferenceCounter()
    {
      @Override
      protected void onCountReachedZero()
      {
        // Re-arms the counter to the same step count, so a later full round of decrements calls
        // prepareAndStart again.
        initCount(stepCount);
        prepareAndStart();
      }
    };
    countdown.initCount(stepCount);
  }

  private void setupEndCard(AdContentView adContentView)
  {
    String preRollMarkup = ad.getPreRollMarkup();
    if(preRollMarkup != null)
    {
      playbackEnabled = false;
      webViewShowing = true;
      endCardView = new AdWebView(adContentView.getContext());
      loadWebView(adContentView, endCardView, preRollMarkup);
      // ensure overlay and video are hidden
      overlay.setVisibility(View.GONE);
      videoView.setVisibility(View.GONE);
      endCardView.setVisibility(View.VISIBLE);
    }
  }

  private void setupPostroll(AdContentView adContentView)
  {
    // The post-roll view is loaded now but stays hidden (loadWebView sets GONE) until
    // showPostroll.
    if(fallbackMode == 1)
    {
      postrollView = new AdWebView(adContentView.getContext());
      loadWebView(adContentView, postrollView, ad.getPostRollMarkup());
    }
  }

  private void setupVideo(AdContentView adContentView)
  {
    videoView = (NorneRaVideoView) adContentView.findViewById(R.id.ilm_video_view);
    videoView.setVideoListener(videoListener);
    videoView.load(ad.getVideoUrl(), ad.getVideoDuration(), ad.isStream());
  }

  /**
   * Shared by the pre-roll and post-roll views: adds the view hidden and full-size, then loads the
   * markup. Each finished page counts down toward playback.
   */
  private void loadWebView(final AdContentView container, final AdWebView adWebView, String html)
  {
    adWebView.setAdWebViewClient(new AdWebViewClient()
    {
      private AdWebView webView = adWebView;

      @Override
      public void onPageFinished(AdWebView view)
      {
        countdown.decrement();
      }

      @Override
      public boolean shouldOverrideUrlLoading(AdWebView view,
          String url,
          boolean clicked)
      {
        // check if its videopostroll:// and leave the parameter as uri
        // if it is, return true so AdWebViewClient will not try to open it directly
        Uri uri = Uri.parse(url);
        if(isVideoPostrollUri(uri))
        {
          // String.valueOf turns a missing host into "null", so the switch never gets a null
          // string. An unknown host falls through and the link is still swallowed below.
          switch(String.valueOf(uri.getHost()))
          {
            case "close":
              closeAd();
              break;
            case "restart":
              resumeVideo();
              break;
            case "start":
              restartVideo();
              break;
          }
          // Stops the page navigating to the custom-scheme URL; returning true keeps
          // AdWebViewClient from opening it.
          webView.stopLoading();
          return true;
        }

        // Real user clicks that the presenter takes over are tracked with origin "postroll", for
        // the pre-roll view as well as the post-roll.
        if(clicked
            && shouldHandleClick(ad, ClickUrls.forPostroll(ad, url)))
        {
          trackClickThru("postroll");
          return true;
        }

        return super.shouldOverrideUrlLoading(view, url, clicked);
      }

      @Override
      public void onReceivedError(AdWebView view, AdError error, String description, String failingUrl)
      {
        reportError(error);
      }

      private boolean isVideoPostrollUri(Uri uri)
      {
        return "videopostroll".equals(uri.getScheme());
      }
    });
    adWebView.setVisibility(View.GONE);
    container.addView(adWebView, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    adWebView.loadAd(ad, html);
  }

  private void setupOverlay(AdContentView adContentView)
  {
    overlay = (VideoViewOverlay) adContentView.findViewById(R.id.ilm_video_interstitial_overlay);
    overlay.setup(ad.getTimeToSkip(),
        ad.isAutoplaySoundEnabled(),
        fallbackMode,
        ad.getVideoBanner(),
        videoView.getVideoEventReporter(),
        new VideoViewOverlay.OverlayListener()
        {

          @Override
          void onSkip()
          {
            // SKIP is tracked only when a post-roll exists; either way the ad ends, which closes
            // it in mode 0.
            if(fallbackMode == 1)
            {
              track(VideoEvent.SKIP);
            }

            endAd();
          }

          @Override
          void onMuteChanged(boolean muted)
          {
            if(muted)
            {
              // Mute is applied before MUTE is tracked, and UNMUTE is tracked before unmuting.
              videoView.mute();
              track(VideoEvent.MUTE);
            }
            else
            {
              track(VideoEvent.UNMUTE);
              videoView.unmute();
            }
          }

          @Override
          void onBannerClicked(String url)
          {
            if(shouldHandleClick(ad, ClickUrls.forBanner(ad, url)))
            {
              trackClickThru("banner");
            }
          }

          @Override
          void onClose()
          {
            countdown.decrement();
          }

          @Override
          void onError(AdError error)
          {
            reportError(error);
          }

          @Override
          void onShowOverlay()
          {
            track(VideoEvent.SHOW_OVERLAY);
          }

          @Override
          void onHideOverlay()
          {
            track(VideoEvent.HIDE_OVERLAY);
          }
        });
  }

  private void endAd()
  {
    // Playback state is cleared before the ad is closed or the post-roll is shown.
    setPlaying(false);
    switch(fallbackMode)
    {
      case 0:
        closeAd();
        break;
      case 1:
        showPostroll();
        break;
    }
  }

  /**
   * Reached from the pre-roll page's "start" link: turns playback on, starts the video and swaps
   * the pre-roll view for the video and overlay.
   */
  private void restartVideo()
  {
    playbackEnabled = true;
    webViewShowing = false;
    videoView.play();
    endCardView.setVisibility(View.GONE);
    videoView.setVisibility(View.VISIBLE);
    overlay.setVisibility(View.VISIBLE);
  }

  private void showPostroll()
  {
    // Marks a web view as showing so isVideoShowing reports false, and keeps onShown from
    // restarting the video.
    playbackEnabled = false;
    webViewShowing = true;
    videoView.pause();
    postrollView.setVisibility(View.VISIBLE);
    videoView.setVisibility(View.GONE);
    overlay.hide();
  }

  private void closeAd()
  {
    // The activity comes from attachActivity and is held weakly. If it was never attached or has
    // been collected, only finishAd runs.
    if(activityRef != null)
    {
      Activity activity = activityRef.get();
      if(activity != null && !activity.isFinishing())
      {
        activity.finish();
      }
    }

    finishAd();
  }

  /**
   * Fired progress trackers are removed from the map, so they are rebuilt here to let them fire
   * again on the replay.
   */
  private void resumeVideo()
  {
    videoView.setVisibility(View.VISIBLE);
    postrollView.setVisibility(View.GONE);
    loadProgressTrackers();
    videoView.resume();
  }

  @Override
  public void onShown()
  {
    // Immersive sticky flags are applied only on API 19 and above.
    if(Validator.isAboveOrEqualsToAndroid19())
    {
      AdContentView container = getView();
      if(container != null)
      {
        container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN);
      }
    }
    if(playbackEnabled)
    {
      videoView.play();
    }
  }

  @Override
  public void attachActivity(Activity activity)
  {
    activityRef = new WeakReference<>(activity);
  }

  @Override
  public void onTick(int counter)
  {
    super.onTick(counter);
    if(overlay != null)
    {
      overlay.tick();
    }
  }

  @Override
  public void onFocusChanged(boolean hasFocus)
  {
    // Pauses on every focus change, gained or lost; PAUSE is tracked only while the presenter is
    // visible.
    videoView.pause();
    if(visible)
    {
      track(VideoEvent.PAUSE);
    }
  }

  @Override
  public boolean isVideoShowing()
  {
    // Also turns false once playback passes the skip time, because onProgress sets webViewShowing
    // then.
    return !webViewShowing;
  }

  @Override
  public void release()
  {
    // Listener callbacks that reach these views after release find them null.
    overlay = null;
    if(videoView != null)
    {
      videoView.release();
      videoView = null;
    }
    if(endCardView != null)
    {
      endCardView.destroy();
      endCardView = null;
    }
    if(postrollView != null)
    {
      postrollView.destroy();
      postrollView = null;
    }
  }

  private void track(final VideoEvent event)
  {
    VideoTracker.track(event, ad);
  }

  private void track(final VideoEvent event, final Map<String, Object> extras)
  {
    VideoTracker.track(event, ad, extras);
  }

  private void trackClickThru(final String origin)
  {
    Map<String, Object> data = new HashMap<>();
    data.put("origin", origin);
    track(VideoEvent.CLICK_THRU, data);
  }

  private void trackProgress(final int step, final List<String> trackers)
  {
    VideoTracker.trackProgress(ad, step, trackers);
  }

  private void prepareAndStart()
  {
    // Trackers are built on the calling thread, and prepare(ad) is posted to the main thread.
    loadProgressTrackers();
    Task.newBuilder()
        .runOn(ThreadPools.getMainThread())
        .withBlock(new VoidBlock()
        {
          @Override
          public void execute() throws Throwable
          {
            prepare(ad);
          }
        })
        .submit();
  }

  void loadProgressTrackers()
  {
    if(trackingData == null)
    {
      return;
    }
    List<Pair<String, String>> progressTrackersData = trackingData.getProgressUrls();
    if(progressTrackersData == null)
    {
      return;
    }

    // Each call builds a new map and replaces the old one, so trackers that already fired come
    // back.
    progressTrackers = new ConcurrentSkipListMap<Integer, List<String>>()
    {
    };

    // Each pair holds a URL first and its offset second. URLs whose offsets come to the same
    // percent share one list.
    for(Pair<String, String> each : progressTrackersData)
    {
      String offset = each.getSecond();
      int percentOffset = parseOffsetPercent(offset);
      progressTrackers.putIfAbsent(percentOffset, new ArrayList<String>());
      progressTrackers.get(percentOffset).add(each.getFirst());
    }
  }

  private int parseOffsetPercent(String offset)
  {
    int percent;
    if(offset.endsWith("%"))
    {
      // percent offset type
      percent = Integer.parseInt(offset.substring(0, offset.length() - 1));
    }
    else
    {
      // temporal offset type (hours:minutes:seconds.millis)
      final String[] split = offset.split(":|\\.");
      // Converts hh:mm:ss[.ms] to milliseconds, then to a percent of videoView's current duration,
      // rounded down. "00:00:05.500" on a 20000 ms video gives 5500 * 100 / 20000 = 27.
      percent = (Integer.parseInt(split[0]) * 3600000
          + Integer.parseInt(split[1]) * 60000
          + Integer.parseInt(split[2]) * 1000
          + (split.length > 3 ? Integer.parseInt(split[3]) : 0)) * 100 / videoView.getDuration();
    }
    return percent;
  }

  private void reportError(final AdError error)
  {
    // Errors from web view or video callbacks are sent to onError on the main thread.
    Task.newBuilder()
        .runOn(ThreadPools.getMainThread())
        .withBlock(new VoidBlock()
        {
          @Override
          public void execute() throws Throwable
          {
            onError(error);
          }
        })
        .submit();
  }


  NorneRaVideoView.VideoListener videoListener =
      new NorneRaVideoView.VideoListener()
      {
        @Override
        public void onPrepared()
        {
          countdown.decrement();
        }

        @Override
        public void onImpression()
        {
          track(VideoEvent.IMPRESSION);
        }

        @Override
        public void onStart()
        {
          setPlaying(true);
          track(VideoEvent.START);
        }

        @Override
        public void onResume()
        {
          setPlaying(true);
          track(VideoEvent.RESUME);
        }

        @Override
        public void onPause()
        {
          setPlaying(false);
          track(VideoEvent.PAUSE);
        }

        @Override
        public void onProgress(int position)
        {
          // Once the position passes a non-negative skip time, the presenter stops reporting the
          // video as showing.
          if(position >= ad.getTimeToSkip() && ad.getTimeToSkip() >= 0)
          {
            webViewShowing = true;
          }

          if(progressTrackers == null || progressTrackers.isEmpty())
          {
            return;
          }
          // fire every progress tracker whose offset has been reached
          final int percent = position * 100 / videoView.getDuration();
          while(!progressTrackers.isEmpty())
          {
            int key = progressTrackers.firstKey();
            if(key <= percent)
            {
              trackProgress(key, progressTrackers.get(key));
              progressTrackers.remove(key);
            }
            else
            {
              return;
            }
          }

        }

        @Override
        public void onRestart()
        {
          // Shows the video and overlay again and hides the post-roll when the monitor sees
          // playback go back to zero.
          track(VideoEvent.RESTART);
          playbackEnabled = true;
          videoView.setVisibility(View.VISIBLE);
          overlay.setVisibility(View.VISIBLE);
          postrollView.setVisibility(View.GONE);
        }

        @Override
        public void onFirstQuartile()
        {
          track(VideoEvent.FIRST_QUARTILE);
        }

        @Override
        public void onMidpoint()
        {
          track(VideoEvent.MIDPOINT);
        }

        @Override
        public void onThirdQuartile()
        {
          track(VideoEvent.THIRD_QUARTILE);
        }

        @Override
        public void onComplete()
        {
          track(VideoEvent.COMPLETE);
          // Playback is stopped before endAd shows the post-roll or closes the ad.
          stopPlayback();
          endAd();
        }

        @Override
        public void onTimeSpentViewing(int seconds)
        {
          Map<String, Object> data = new HashMap<>();
          // The seconds value is keyed by the event name, which VideoTracker uses for placeholder
          // replacement in the URLs.
          data.put(VideoEvent.TIME_SPENT_VIEWING.toString(), String.valueOf(seconds));
          track(VideoEvent.TIME_SPENT_VIEWING, data);

        }

        @Override
        public void onError(AdError error, String errorMsg)
        {
          Map<String, Object> data = new HashMap<>();
          data.put(VideoEvent.ERROR.toString(), errorMsg);
          // The error message is tracked first; reportError then hands the AdError to onError on
          // the main thread.
          track(VideoEvent.ERROR, data);

          reportError(error);
        }
      };

}
