/*
 * Plays alert sounds and vibrations and decides, from widget preferences and the device's current
 * audio state, whether each kind of alert may fire at all. A sound goes either through a system
 * Ringtone or through a MediaPlayer at a given volume, and a 24-second CountDownTimer cuts off
 * either path. In the MediaPlayer path, the completion listener and the timer share one
 * AtomicBoolean so that only one of them stops and releases the player. Callers build a pattern
 * with buildVibrationPattern, pass it to vibratePattern, and gate both alerts with
 * isVibrationEnabled and isRingtoneEnabled.
 */
package org.aldedex.ekadasi.astro;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Vibrator;

import java.util.concurrent.atomic.AtomicBoolean;

import org.aldedex.app.AldedexApplication;
import org.aldedex.ekadasi.EkadasiApp;
import org.aldedex.ekadasi.widget.prefs.WidgetPreferences;

public final class AlertPlayer {

	private AlertPlayer() {
	}

	/**
	 * Volume picks the path: null or any value above 1 plays the Ringtone at the system's own
	 * volume, while 1 or below goes to MediaPlayer with that level on both channels. Exceptions
	 * are sent to the error reporter, not thrown.
	 */
	public static void playSound(Context context, Uri soundUri, Float volume) {
		if (volume == null || volume > 1) {
			final Ringtone ringtone = RingtoneManager.getRingtone(context, soundUri);
			if (ringtone != null) {
				try {
					ringtone.play();
					// force stop after 24s
					new CountDownTimer(24000, 24000){
						@Override
						public void onTick(long millisUntilFinished) {

						}

						@Override
						public void onFinish() {
							if (ringtone.isPlaying()) {
								ringtone.stop();
							}
						}
					}.start();
				} catch (Exception e) {
					AldedexApplication.getInstance().getErrorReporter().logError(AlertPlayer.class, e);
				}
			}
			return;
		}
		// Unboxed once so the anonymous listener and timer below capture a primitive.
		final float volumeFloat = volume;
		try {
			// create returns null when the URI cannot be prepared, and then nothing plays and no
			// timer starts.
			final MediaPlayer mediaPlayer = MediaPlayer.create(context, soundUri);
			if (mediaPlayer == null) {
				return;
			}
			// makes sure the player is stopped and released only once
			final AtomicBoolean wasCalled = new AtomicBoolean(true);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (wasCalled.getAndSet(false)) {
						if (mp.isPlaying()) {
							mp.stop();
						}
						mp.release();
					}
				}
			});
			mediaPlayer.setVolume(volumeFloat, volumeFloat);
			mediaPlayer.start();
			// force stop after 24s
			new CountDownTimer(24000, 24000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					// After the sound has completed naturally the flag is already false, so the
					// timer does nothing.
					if (wasCalled.getAndSet(false)) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
						}
						mediaPlayer.release();
					}
				}
			}.start();
		} catch (Exception e) {
			AldedexApplication.getInstance().getErrorReporter().logError(AlertPlayer.class, e);
		}
	}

	/**
	 * Entries alternate off and on durations in milliseconds, starting with an off period; a
	 * missing vibrator service means nothing happens.
	 */
	public static void vibratePattern(Context context, long[] pattern) {
		final Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// -1 — Don't repeat.
			vibrator.vibrate(pattern, -1);
		}
	}

	/**
	 * Vibration is allowed only if the preference is set, no phone call is in progress, the device
	 * has a vibrator, and the ringer is not silent; any missing system service gives false.
	 */
	public static boolean isVibrationEnabled(WidgetPreferences prefs) {
		final boolean isEnabledInSettings = prefs.getBoolean("widgetActivateVibrators_", false);
		if (!isEnabledInSettings) {
			return false;
		}
		final Context context = EkadasiApp.getAppContext();
		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager == null) {
			return false;
		}
		final int audioMode = audioManager.getMode();
		if (audioMode == AudioManager.MODE_IN_CALL) {
			return false;
		}
		final Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator == null) {
			return false;
		}
		if (!vibrator.hasVibrator()) {
			return false;
		}

		final int ringerMode = audioManager.getRingerMode();
		switch (ringerMode) {
			case AudioManager.RINGER_MODE_NORMAL:
			case AudioManager.RINGER_MODE_VIBRATE:
				return true;
			case AudioManager.RINGER_MODE_SILENT:
				//The device will be is silent mode.
				return false;
			default:
				// Ringer modes not listed above count as enabled when their number is above the
				// silent mode.
				return ringerMode > AudioManager.RINGER_MODE_SILENT;
		}
	}

	/**
	 * For 2 vibrations the array is [777, 1111, 777, 1111]: each pair waits 777 ms and then
	 * vibrates 1111 ms. Zero yields an empty array, and a negative count throws
	 * NegativeArraySizeException.
	 */
	public static long[] buildVibrationPattern(int numberOfVibrations) {
		final long[] mVibratePattern = new long[2 * numberOfVibrations];
		for (int i = 0; i < mVibratePattern.length; i++) {
			if (i % 2 == 0) {
				// wait
				mVibratePattern[i] = 1000 - 223;
			}
			else {
				// vibrate
				mVibratePattern[i] = 1000 + 111;
			}
		}
		return mVibratePattern;
	}

	/**
	 * Sound needs stricter conditions than vibration: besides the preference, speakerphone off, no
	 * music, no call or VoIP communication, it requires ringer mode strictly normal and no
	 * Bluetooth A2DP output.
	 */
	public static boolean isRingtoneEnabled(WidgetPreferences prefs) {
		final boolean isEnabledInSettings = prefs.getBoolean("widgetActivateRingtones_", false);
		if (!isEnabledInSettings) {
			return false;
		}
		final Context context = EkadasiApp.getAppContext();
		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager == null) {
			return false;
		}
		// speakerphone must be off
		if (audioManager.isSpeakerphoneOn()) {
			return false;
		}
		// no music must be playing
		if (audioManager.isMusicActive()) {
			return false;
		}
		final int audioMode = audioManager.getMode();
		if (audioMode == AudioManager.MODE_IN_CALL || audioMode == AudioManager.MODE_IN_COMMUNICATION) {
			//Volume stream is voice call not music.
			return false;
		}
		final int ringerMode = audioManager.getRingerMode();
		switch (ringerMode) {
			case AudioManager.RINGER_MODE_NORMAL:
				break;
			case AudioManager.RINGER_MODE_SILENT:
				//The device will be is silent mode.
				return false;
			// Vibrate mode and any unknown ringer mode both block sound.
			case AudioManager.RINGER_MODE_VIBRATE:
			default:
				return false;
		}
		if (audioManager.isBluetoothA2dpOn()) {
			return false;
		}
		return true;
	}
}
