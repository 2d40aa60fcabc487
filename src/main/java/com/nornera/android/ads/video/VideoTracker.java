/*
 * Sends tracking pixels for video events and records each event with the shared event tracker.
 * track chooses the ad's URL list for the event and fills in placeholders from the extras. It
 * requests the URLs and then records the event, with the extras on success or the error message on
 * failure. trackProgress does the same for a caller-supplied URL list and a percent step.
 */
package com.nornera.android.ads.video;

import com.nornera.android.ads.tracking.Advertisement;
import com.nornera.android.ads.tracking.AdServiceLocator;
import com.nornera.android.ads.tracking.VideoAd;
import com.nornera.android.ads.tracking.VideoTrackingUrls;
import com.nornera.android.core.internal.ResultCallback2;
import com.nornera.android.core.internal.DataException;
import com.nornera.android.core.util.UrlQueryParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoTracker
{

  public static void track(final VideoEvent event, final VideoAd ad)
  {
    track(event, ad, null);
  }

  public static void track(final VideoEvent event, final VideoAd ad, final Map<String, Object> data)
  {
    VideoTrackingUrls trackingData = ad.getVideoTrackingUrls();
    // With no tracking URLs, nothing is requested and the event is not recorded.
    if(trackingData == null)
    {
      return;
    }

    List<String> urls = getTrackingUrls(event, trackingData);

    if(urls != null
        && data != null)
    {
      // Placeholders are substituted in a copy, so the stored list in VideoTrackingUrls keeps its
      // placeholders for later calls.
      urls = new ArrayList<>(urls);
      for(int i = 0; i < urls.size(); ++i)
      {
        urls.set(i, UrlQueryParser.replacePlaceholders(urls.get(i), data));
      }
    }

    // Events that have no URL list are neither requested nor recorded. These include SHOW_OVERLAY,
    // HIDE_OVERLAY and any other event the switch does not map.
    if(urls != null)
    {
      AdServiceLocator.getUrlRequester().request(urls, new ResultCallback2<Void>()
      {
        @Override
        public void onSuccess(Void result)
        {
          AdServiceLocator.getEventTracker().trackEvent(ad, event, data);
        }

        @Override
        public void onFailure(DataException dataException)
        {
          AdServiceLocator.getEventTracker().trackEvent(ad, event, dataException.getErrorMessage());
        }
      });
    }
  }

  public static void trackProgress(final Advertisement ad, final int progress,
      final List<String> urls)
  {
    final Map<String, Object> data = new HashMap<>();
    // The percent step is sent under the PROGRESS event name as the event data.
    data.put(VideoEvent.PROGRESS.toString(), progress);

    // A null list sends nothing and records nothing.
    if(urls != null)
    {
      AdServiceLocator.getUrlRequester().request(urls, new ResultCallback2<Void>()
      {
        @Override
        public void onSuccess(Void result)
        {
          AdServiceLocator.getEventTracker().trackEvent(ad, VideoEvent.PROGRESS, data);
        }

        @Override
        public void onFailure(DataException dataException)
        {
          AdServiceLocator.getEventTracker()
              .trackEvent(ad, VideoEvent.PROGRESS, dataException.getErrorMessage());
        }
      });
    }
  }

  /**
   * Maps each event to its URL list. Unlisted events give null, which callers treat as nothing to
   * send.
   */
  private static List<String> getTrackingUrls(VideoEvent event, VideoTrackingUrls trackingUrls)
  {
    switch(event)
    {
      case CLICK_THRU:
        return trackingUrls.getClickThruUrls();
      case IMPRESSION:
        return trackingUrls.getImpressionUrls();
      case START:
        return trackingUrls.getStartUrls();
      case FIRST_QUARTILE:
        return trackingUrls.getFirstQuartileUrls();
      case MIDPOINT:
        return trackingUrls.getMidpointUrls();
      case THIRD_QUARTILE:
        return trackingUrls.getThirdQuartileUrls();
      case COMPLETE:
        return trackingUrls.getCompleteUrls();
      case RESUME:
        return trackingUrls.getResumeUrls();
      case PAUSE:
        return trackingUrls.getPauseUrls();
      case ERROR:
        return trackingUrls.getErrorUrls();
      case MUTE:
        return trackingUrls.getMuteUrls();
      case UNMUTE:
        return trackingUrls.getUnmuteUrls();
      case SKIP:
        return trackingUrls.getSkipUrls();
      case RESTART:
        return trackingUrls.getRestartUrls();
      case TIME_SPENT_VIEWING:
        return trackingUrls.getTimeSpentViewingUrls();
      default:
        return null;
    }
  }
}
