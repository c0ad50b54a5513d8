package tw.com.privaza.hkradio.controller;

import android.media.AudioManager;

import tw.com.privaza.hkradio.model.AppPrefs;

/**
 * Pauses playback when another app takes the audio focus, and plays again when it comes back.
 */
public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
	private final RadioService service;

	public AudioFocusListener(RadioService service) {
		this.service = service;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		String stage = AppPrefs.getPlayStage(service.getApplicationContext());
		if (focusChange < 0 && stage.equals("P")) {
			NetworkChangeReceiver.pausePlayback(service.getApplicationContext());
		} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && stage.equals("H")) {
			NetworkChangeReceiver.startPlayback(service.getApplicationContext());
		}
	}
}
