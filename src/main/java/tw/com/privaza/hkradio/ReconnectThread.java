package tw.com.privaza.hkradio;

import android.content.Context;

import tw.com.privaza.hkradio.controller.NetworkChangeReceiver;

/**
 * Restarts playback after a setting changed: stops it, waits a second, starts it again.
 */
public class ReconnectThread extends Thread {
	private final Context context;

	public ReconnectThread(SettingsActivity activity) {
		context = activity.getApplicationContext();
	}

	@Override
	public void run() {
		NetworkChangeReceiver.stopPlayback(context);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			return;
		}
		NetworkChangeReceiver.startPlayback(context);
	}
}
