package tw.com.privaza.hkradio.controller;

import android.content.Context;

import tw.com.privaza.hkradio.model.AppPrefs;

/**
 * Auto reconnect watch for one stream: while the stage is "P", a position that stops moving
 * restarts playback. It ends once its id is gone from the service's seenIds, or its stream is.
 */
public class ReconnectThread extends Thread {
	static final long CHECK_INTERVAL = 3000;
	private final RadioService service;
	private final Context context;
	private final RadioPlayer player;

	public ReconnectThread(RadioService service, Context context) {
		this.service = service;
		this.context = context;
		this.player = service.player;
		setDaemon(true);
	}

	@Override
	public void run() {
		long id = getId();
		service.seenIds.add(id);
		long lastPosition = -1;
		try {
			while (service.seenIds.contains(id) && service.player == player && player != null
					&& AppPrefs.getPlayStage(context).equals("P")) {
				long position = player.getCurrentPosition();
				if (position == lastPosition) {
					System.out.println("Stream stalled, reconnect");
					PlayerState.stalled = true;
					NetworkChangeReceiver.startPlayback(context);
					return;
				}
				lastPosition = position;
				Thread.sleep(CHECK_INTERVAL);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
