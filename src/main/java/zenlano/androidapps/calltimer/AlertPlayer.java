/*
 * Plays the user's configured alert sound or vibrates, with duration, volume and sound uri read
 * from default SharedPreferences at construction or in setContext. The one-argument constructor
 * creates the MediaPlayer that playUri needs; the two-argument one leaves it null and suits
 * vibration only. playUri records the music stream volume, raises the stream to maximum and plays
 * at a gain derived from the preference. It restores the recorded volume on error, or through
 * VolumeRestoreListener when playback completes. playUri also clears the context, so each instance
 * serves a single sound, as SoundNotifier uses it.
 */
package zenlano.androidapps.calltimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;

public class AlertPlayer {
	
	private Context context = null;
	private int vibrationDuration = 5;
	
	private String soundUri = "content://settings/system/notification_sound";
	private int soundVolume = 4;
	
	boolean active = false;
	int savedVolume = 10;
	MediaPlayer mediaPlayer = null;
	
	public AlertPlayer(Context context) { // constructor for playing sound
		this.context = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        vibrationDuration = prefs.getInt("viberationduration", 5);
        soundVolume = prefs.getInt("soundvolume", 4);
        soundUri = prefs.getString("soundconfig", "content://settings/system/notification_sound");
        mediaPlayer = new MediaPlayer();
	}
	
	public AlertPlayer(Context context, boolean dummy) { // constructor for vibration
		this.context = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        vibrationDuration = prefs.getInt("viberationduration", 5);
        soundVolume = prefs.getInt("soundvolume", 4);
        soundUri = prefs.getString("soundconfig", "content://settings/system/notification_sound");
	}
	
	
	/**
	 * MediaPlayer throws IllegalStateException once VolumeRestoreListener has released it, and
	 * that case is reported as not playing.
	 */
	public boolean isPlaying() {
		if (mediaPlayer != null) {
			try {
				return mediaPlayer.isPlaying();
			} catch (IllegalStateException e) {
				Log.e("CallTimer", "===isPlaying() error - illegal state");
			}
		}
		return false;
	}
	
	public void stopPlayback() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				Log.e("CallTimer", "Media player stop() error - illegal state");
			}
		}
	}
	
	/**
	 * Rebinds the context and rereads all three preferences; this is the only way to give an
	 * instance a context again after playUri has cleared it.
	 */
	public void setContext(Context context) {
		this.context = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        vibrationDuration = prefs.getInt("viberationduration", 5);
        soundVolume = prefs.getInt("soundvolume", 4);
        soundUri = prefs.getString("soundconfig", "content://settings/system/notification_sound");

	}
	
	/**
	 * The vibration length in milliseconds is the argument times 200, so the default of 5 gives
	 * 1000 ms. Zero or negative values do nothing, and API 26 and later use a one-shot
	 * VibrationEffect at default amplitude.
	 */
	public void vibrateFor(int seconds) {
		if (seconds <= 0) return;
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
        	Log.e("CallTimer", "===return Null vibrator from system service");
        	return;
        }
        if (!vibrator.hasVibrator()) {
        	Log.e("CallTimer", "===Doesn't have vibrator");
        	return; // no vibrator present
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	try {
	        	vibrator.vibrate(VibrationEffect.createOneShot(seconds * 200L,
	                    VibrationEffect.DEFAULT_AMPLITUDE));
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        } else {
        	long vibLength = seconds * 200L;
        	try {
				vibrator.vibrate(vibLength);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
	}
	public void vibrateForDuration() {
		vibrateFor(vibrationDuration);
	}
	
	/**
	 * Wraps playUri so any exception escaping it is printed rather than thrown to the caller;
	 * playSoundAtVolume below has no such guard.
	 */
	public void playConfiguredSound() {
		try {
			playUri(soundUri, soundVolume);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void playSoundAtVolume(int volume) {
		playUri(soundUri, volume);
	}
	
	public void playUri(String uri, int volume) {
		// Maps the 0 to 4 preference scale onto a logarithmic gain: 0 gives 1 - ln5/ln5 = 0, 2
		// gives 1 - ln3/ln5, about 0.32, and 4 gives 1 - ln1/ln5 = 1.
		float vol = (float) (1 - Math.log(5 - volume)/Math.log(5));
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return;
        // Recorded before the stream is raised to maximum, so both the error paths and the
        // completion listener can put it back.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Uri sound = null;
        try {
        	sound = Uri.parse(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (sound == null) // something went wrong
			return;

		Log.i("CallTimer", "===Uri: " + sound.toString());

		if (sound.compareTo(Uri.EMPTY) != 0) { // skip playback for an empty uri
			try {
				// Raise the music stream to full volume before playing
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
				
				mediaPlayer.setDataSource(context, sound);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnErrorListener(new ErrorLogger());
				mediaPlayer.prepare();
				mediaPlayer.setLooping(false);
				mediaPlayer.start();
				// The gain is applied after start and scales the player within the stream that was
				// just set to its maximum.
				mediaPlayer.setVolume(vol, vol);
				
				VolumeRestoreListener volumeListener = new VolumeRestoreListener();
				volumeListener.setContext(context);

				// The listener restores volume and releases the player only when playback
				// completes normally; error paths here put the volume back and leave the player.
				mediaPlayer.setOnCompletionListener(volumeListener);
			} catch (IllegalStateException e) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
				Log.e("CallTimer", "===IllegalState Exception");
			} catch (RuntimeException e) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
				Log.e("CallTimer", "===Error when try to create sound: " + e.getMessage());
			} catch (IOException e) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
				Log.e("CallTimer", "===Create sound IO exception" + e.getMessage());
				e.printStackTrace();
			} finally {
				// Runs on success and failure alike, so any later call on this instance needs
				// setContext first.
				context = null;
			}
		} else { // Sound Uri was empty
			Log.e("CallTimer", "===Sound Uri is null ");
			context = null;
		}
	}

	private static class ErrorLogger implements MediaPlayer.OnErrorListener {

		@Override
		public boolean onError(MediaPlayer arg0, int what, int extra) {
			Log.e("CallTimer", "Error code: " + what);
			return false;
		}
	}
	
	/**
	 * Declared as an inner class so it reads the outer savedVolume when playback ends.
	 */
	private class VolumeRestoreListener implements MediaPlayer.OnCompletionListener {
		
		private Context context;
		
		public void setContext(Context context) {
			this.context = context;
		}
		
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			Log.i("CallTimer", "===Media Vol on exit: " + savedVolume);
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// When the recorded volume was already the maximum, the stream is left alone, since it
			// already equals the raised level.
			if (savedVolume < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
			context = null; // We only need it when we need to restore audio
			mediaPlayer.release();
		}
		
	}
}
