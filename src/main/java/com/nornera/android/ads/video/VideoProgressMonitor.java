/*
 * Polls a VideoView every 30 ms on the main looper and turns what it reads into listener
 * callbacks. Each tick it checks for a jump back to zero (restart). While playing it reports
 * position and music-stream volume changes. It then reports play/pause transitions by comparing
 * isPlaying with the last known state.
 */
package com.nornera.android.ads.video;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdSdk;
import com.nornera.android.ads.tracking.AdServiceLocator;
import com.nornera.android.core.log.ErrorReporter;
import com.nornera.android.core.log.Logger;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VideoProgressMonitor
{

  private VideoView videoView;
  private AudioManager audioManager;
  /**
   * Starts at 0, so the first poll during playback with a nonzero volume reports a change.
   */
  public int lastVolume;
  public int lastPosition;

  /**
   * Backed by a ConcurrentHashMap, so listeners can be added or removed while a poll is iterating.
   */
  public Set<ProgressListener> listeners;
  private Handler handler;
  private boolean stopped;
  private boolean playing;

  private static final String TAG = Logger.forClass(AdContentView.class);


  private ErrorReporter logger;
  private static final long PROGRESS_POLL_INTERVAL = 30L;

  public VideoProgressMonitor(VideoView videoView, AudioManager audioManager)
  {
    this.videoView = videoView;
    this.audioManager = audioManager;

    logger = AdServiceLocator.getErrorReporter();
    handler = new Handler(Looper.getMainLooper());
    listeners = Collections.newSetFromMap(new ConcurrentHashMap<ProgressListener, Boolean>());
    // Starts below any real position, so a first reading of 0 is not taken as a restart.
    lastPosition = Integer.MIN_VALUE;
  }

  public void startPolling()
  {
    // removeCallbacksAndMessages(null) clears any pending poll, so only one poll loop runs at a
    // time.
    handler.removeCallbacksAndMessages(null);
    stopped = false;
    handler.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          int current = videoView.getCurrentPosition();
          // A restart is a reading of exactly 0 after a positive one, for example 0 after 4200.
          if(current == 0 && current < lastPosition)
          {
            for(ProgressListener listener : listeners)
            {
              listener.onRestart();
            }
          }
          lastPosition = current;


          // Uses the playing state from the previous tick, so progress starts on the tick after
          // onPlay.
          if(playing)
          {
            for(ProgressListener listener : listeners)
            {
              listener.onProgress(lastPosition);
            }

            if(audioManager != null)
            {
              int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
              if(volume != lastVolume)
              {
                lastVolume = volume;
                for(ProgressListener listener : listeners)
                {
                  listener.onVolumeChanged(lastVolume);
                }
              }
            }
          }

          // isPlaying is compared with the cached flag, and onPlay or onPause fires only on a
          // change.
          if(playing != videoView.isPlaying())
          {
            playing = videoView.isPlaying();
            if(playing)
            {
              for(ProgressListener listener : listeners)
              {
                listener.onPlay();
              }
            }
            else
            {
              for(ProgressListener listener : listeners)
              {
                listener.onPause();
              }
            }
          }

          // The next poll is scheduled only inside the try: after stopPolling, or after any
          // exception, the loop ends.
          if(!stopped)
          {
            handler.postDelayed(this, PROGRESS_POLL_INTERVAL);
          }
        }
        catch(Throwable e)
        {
          logger.report(TAG, e, AdSdk.ERROR_CONFIG);
        }
      }
    }, PROGRESS_POLL_INTERVAL);
  }

  public void stopPolling()
  {
    // Takes effect at the next tick, which still runs once but does not reschedule.
    stopped = true;
  }

  public void addListener(ProgressListener listener)
  {
    listeners.add(listener);
  }

  public void removeListener(ProgressListener listener)
  {
    listeners.remove(listener);
  }

  /**
   * Callbacks do nothing by default; subclasses override only the ones they need.
   */
  public static class ProgressListener
  {
    public void onPlay()
    {
    }

    ;

    public void onProgress(int progress)
    {
    }

    ;

    public void onPause()
    {
    }

    ;

    public void onVolumeChanged(int volume)
    {
    }

    ;

    public void onRestart()
    {
    }

  }
}
