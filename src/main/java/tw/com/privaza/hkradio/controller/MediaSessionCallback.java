/*
 * Maps media session transport controls onto the app's commands: play and pause send start and
 * pause actions to RadioService, and the skips step through channels via MediaButtonReceiver.
 */
package tw.com.privaza.hkradio.controller;

import android.media.session.MediaSession;

/**
 * The media session's transport controls: play, pause, next and previous.
 */
public class MediaSessionCallback extends MediaSession.Callback {
	private final RadioService service;

	public MediaSessionCallback(RadioService service) {
		this.service = service;
	}

	@Override
	public void onPlay() {
		NetworkChangeReceiver.startPlayback(service.getApplicationContext());
	}

	@Override
	public void onPause() {
		NetworkChangeReceiver.stopPlayback(service.getApplicationContext());
	}

	@Override
	public void onSkipToNext() {
		// Both skip directions reuse MediaButtonReceiver's static helpers with the application
		// context.
		MediaButtonReceiver.playNext(service.getApplicationContext());
	}

	@Override
	public void onSkipToPrevious() {
		MediaButtonReceiver.playPrevious(service.getApplicationContext());
	}
}
