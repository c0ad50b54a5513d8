/*
 * Turns connectivity broadcasts into play commands, and gives other classes one way to send
 * RadioService an action: each helper starts the service with an intent carrying one action
 * string. onReceive reports a lost connection while playing, and restarts playback when the
 * network returns after a failure or changes type under a playing stream.
 */
package tw.com.privaza.hkradio.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.com.privaza.hkradio.model.AppPrefs;

/**
 * Follows connectivity changes, and sends RadioService its play commands.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
	// set after a stream error; cleared by the next successful prepare
	public static boolean pauseNetworkChecks = false;
	/**
	 * While set, connectivity changes trigger no reconnect, though a lost connection is still
	 * reported; StreamState.updateStream clears it.
	 */
	public static boolean blockNetworkRetry = false;

	public static void sendAction(Context context, String action) {
		Intent intent = new Intent(context, RadioService.class);
		intent.setAction(action);
		context.startService(intent);
	}

	public static void startPlayback(Context context) {
		sendAction(context, "radio.action.start");
	}

	public static void stopPlayback(Context context) {
		sendAction(context, "radio.action.pause");
	}

	public static void pausePlayback(Context context) {
		sendAction(context, "radio.action.pausephone");
	}

	public static void notifyNetworkFailure(Context context) {
		sendAction(context, "radio.action.netfail");
	}

	public static void handleCompletion(Context context) {
		sendAction(context, "radio.action.stop");
	}

	public static void prepareReconnect(Context context) {
		sendAction(context, "radio.action.notstable");
	}

	public static void reconnectNetwork(Context context) {
		// Same as startPlayback; the start action does the reconnect.
		startPlayback(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (pauseNetworkChecks) {
			return;
		}
		String stage = AppPrefs.getPlayStage(context);
		// checkNetwork also sets PlayerState.bufferMode as a side effect.
		String status = StreamState.checkNetwork(context);
		System.out.println("Network: " + status + "|" + stage);
		// A lost connection reports failure only while playing; otherwise a reconnect follows when
		// stage is "F", or while playing when the type name differs from the one StreamState saved
		// at the last prepare, e.g. "WIFI" then "MOBILE".
		if (status.equals("NotconnectedtoInternet")) {
			if (stage.equals("P")) {
				notifyNetworkFailure(context);
			}
		} else if (!blockNetworkRetry && (stage.equals("F")
				|| (stage.equals("P") && !status.equals(StreamState.networkStatus)))) {
			// 網絡恢復或已轉換
			reconnectNetwork(context);
		}
	}
}
