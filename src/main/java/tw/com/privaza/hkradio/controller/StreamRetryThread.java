/*
 * Waits two seconds, then sends a start action if the stage is still "T" and fewer than MAX_TRIES
 * retries were made, bumping the shared count.
 */
package tw.com.privaza.hkradio.controller;

import tw.com.privaza.hkradio.model.AppPrefs;

/**
 * After a stream error ("T"), starts playback again, three tries in all.
 */
public class StreamRetryThread extends Thread {
	static final int MAX_TRIES = 3;
	private final RadioService service;

	public StreamRetryThread(RadioService service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			return;
		}
		// The count only grows here; once it reaches 3, later runs do nothing.
		if (AppPrefs.getPlayStage(service.getApplicationContext()).equals("T")
				&& RadioService.bufferRetryCount < MAX_TRIES) {
			RadioService.bufferRetryCount++;
			NetworkChangeReceiver.startPlayback(service.getApplicationContext());
		}
	}
}
