/*
 * Plays a notification sound on the music stream and runs the vibrator, with duration, volume and
 * sound Uri read from the default SharedPreferences in the constructor or in setContext. playSound
 * raises the music stream to its maximum for the moment, plays once at a scaled player volume, and
 * leaves it to a completion listener to restore the saved stream volume and release the player.
 * playSound clears the context when it ends, so on one instance vibrate has to come before
 * playSound, which is the order NotificationObserver's "both" case uses.
 */
package zenlano.androidapps.calltimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;

public class PlaySound
{
    private Context mContext = null;
    private int mVibrationDuration = 2; // default value
    private String mSoundPath = "content://settings/system/notification_sound"; // default
                                                                                // notification
                                                                                // sound
    private int mSoundVolume = 3;
    private static final int MILLIS_PER_STEP = 200;
    boolean isSet = false;

    public PlaySound(Context con)
    {
        mContext = con;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A stored duration of 5 gives 5 × 200 = 1000 ms of vibration.
        mVibrationDuration = prefs.getInt(CallTimerConstants.PREF_KEY_VIBRATION_DURATION, 5);
        mSoundVolume = prefs.getInt(CallTimerConstants.PREF_KEY_SOUND_VOLUME, 3);
        mSoundPath = prefs.getString(CallTimerConstants.PREF_KEY_SOUND_CONFIG,
                "content://settings/system/notification_sound"); // defaulg
                                                                 // value
                                                                 // assumed

        player = new MediaPlayer();

    }

    /**
     * Returns false when there is no player, or when the player is in a state where isPlaying
     * throws IllegalStateException.
     */
    public boolean isPlaying()
    {
        boolean isPlaying = false;
        if (player != null)
        {
            try
            {
                isPlaying = player.isPlaying();
            } catch (IllegalStateException e)
            {
                Log.e(Config.LOG_TAG, "isPlaying() error - illegal state");
            }
        }

        return isPlaying;
    }

    public void stopPlaying()
    {
        if (player != null)
        {
            try
            {
                player.stop();
            } catch (IllegalStateException e)
            {
                Log.e(Config.LOG_TAG, "Media player stop() error - illegal state");
            }
        }
    }

    /**
     * Sets a new context and reads the same three preferences as the constructor, without touching
     * the existing player.
     */
    public void setContext(Context con)
    {
        mContext = con;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mVibrationDuration = prefs.getInt(CallTimerConstants.PREF_KEY_VIBRATION_DURATION, 5);
        mSoundVolume = prefs.getInt(CallTimerConstants.PREF_KEY_SOUND_VOLUME, 3);
        mSoundPath = prefs.getString(CallTimerConstants.PREF_KEY_SOUND_CONFIG,
                "content://settings/system/notification_sound"); // defaulg
                                                                 // value
                                                                 // assumed
    }

    public void vibrate(int timeInSec)
    {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // The duration is steps times 200 ms, computed as a long so the multiplication does not
        // overflow int.
        vibrator.vibrate(timeInSec * (long) MILLIS_PER_STEP);
    }

    public void vibrate()
    {
        vibrate(mVibrationDuration);
    }

    public void playSound()
    {
        playSound(mSoundPath, mSoundVolume);
    }

    public void playSound(int volume)
    {
        playSound(mSoundPath, volume);
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so it then calls the completion
     * listener, which restores the volume and releases the player.
     */
    private static class MediaPlayerOnError implements MediaPlayer.OnErrorListener
    {

        public boolean onError(MediaPlayer mp, int what, int extra)
        {
            Log.e(Config.LOG_TAG, "Error code: " + what);
            return false;
        }

    }

    MediaPlayer player = null;
    /**
     * Holds the music stream volume saved before playback, so it can be put back after a failure
     * or at completion.
     */
    int mediaVolume = 10;

    public void playSound(String path, int vol)
    {
        // Maps the 0 to 4 setting onto a 0 to 1 log curve: 0 gives 0, 3 gives 1 − ln2/ln5 ≈ 0.57,
        // and 4 gives 1.
        double volume = (1 - (Math.log(5 - vol) / Math.log(5))); // create
                                                                 // logarithm
                                                                 // scale
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mediaVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        Uri ringSound = Uri.parse(path);
        if (Config.LOGGING)
        {
            Log.d(Config.LOG_TAG, "Uri: " + ringSound.toString());
        }
        if (ringSound.compareTo(Uri.EMPTY) != 0)
        {
            try
            {
                // The stream is set to its maximum and the loudness is then set on the player with
                // setVolume, so the configured level does not depend on the user's current media
                // volume.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                player.setDataSource(mContext, ringSound);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnErrorListener(new MediaPlayerOnError());
                // prepare blocks until the source is ready, and start is only valid after it
                // returns.
                player.prepare();
                player.setLooping(false);
                player.start();
                player.setVolume((float) volume, (float) volume);
                MyOnCompletionListener listen = new MyOnCompletionListener();
                listen.setContext(mContext);
                // The listener gets its own context reference because mContext is cleared in the
                // finally block below, before playback ends.
                player.setOnCompletionListener(listen); // restores media volume when done
            }catch (IllegalStateException e)
            {
                // Every failure path restores the saved volume at once, because no completion
                // callback follows a failed start.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, mediaVolume, 0);
                Log.e(Config.LOG_TAG, "IllegalState Exception");
            } catch (RuntimeException e)
            {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, mediaVolume, 0);
                Log.e(Config.LOG_TAG, "Error when try to create sound: " + e.getMessage());
            } catch (IOException e)
            {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, mediaVolume, 0);
                Log.e(Config.LOG_TAG, "Create sound IO exception" + e.getMessage());
                e.printStackTrace();
            } finally
            {
                mContext = null;
            }
        } else
        {
            Log.e(Config.LOG_TAG, "Sound Uri is null ");
            mContext = null;
        }
    }

    private class MyOnCompletionListener implements MediaPlayer.OnCompletionListener
    {
        private Context mContext;

        public void setContext(Context con)
        {
            mContext = con;
        }

        public void onCompletion(MediaPlayer mp)
        {
            if (Config.LOGGING)
            {
                Log.d(Config.LOG_TAG, "Media Vol on exit: " + mediaVolume);
            }
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // Skipped when the saved volume already equals the maximum, because the stream is
            // already at that level.
            if (mediaVolume < am.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
            {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, mediaVolume, 0);
            }
            mContext = null;
            mp.release();
        }

    }
}
