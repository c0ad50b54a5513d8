/*
 * Redraws the service's notification on each broadcast it receives, but only while RadioService's
 * static playing flag is set; the intent's action is not checked.
 */
package tw.com.privaza.hkradio.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the notification's clock each minute while playing.
 */
public class TimeTickReceiver extends BroadcastReceiver {
	private final RadioService service;

	public TimeTickReceiver(RadioService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (RadioService.playing) {
			service.updateNotification();
		}
	}
}
