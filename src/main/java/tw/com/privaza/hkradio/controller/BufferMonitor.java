package tw.com.privaza.hkradio.controller;

import tw.com.privaza.hkradio.model.AppPrefs;

/**
 * Opens the saved stream on the service's player, off the main thread.
 */
public class BufferMonitor extends Thread {
	private final RadioService service;

	public BufferMonitor(RadioService service) {
		this.service = service;
	}

	@Override
	public void run() {
		RadioPlayer player = service.player;
		if (player == null) {
			return;
		}
		try {
			player.setDataSource(AppPrefs.getStreamUrl(service.getApplicationContext()),
					service.playerOptions);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
