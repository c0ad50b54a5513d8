package tw.com.privaza.hkradio.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import tw.com.privaza.hkradio.SettingsActivity;
import tw.com.privaza.hkradio.model.AppPrefs;

/**
 * Pauses playback when the headset is unplugged (with the headset setting on) or the screen
 * goes off (with background play off).
 */
public class ActionReceiver extends BroadcastReceiver {
	public static final String[] actions = { AudioManager.ACTION_AUDIO_BECOMING_NOISY,
			Intent.ACTION_SCREEN_OFF };

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!AppPrefs.getPlayStage(context).equals("P")) {
			return;
		}
		if ((AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())
				&& SettingsActivity.isPlugInHeadset(context))
				|| (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
						&& !SettingsActivity.isLockedScreenBackground(context))) {
			NetworkChangeReceiver.stopPlayback(context);
		}
	}
}
